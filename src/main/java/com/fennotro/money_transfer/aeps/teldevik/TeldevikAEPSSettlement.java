/*
 * Settles AEPS funds to one beneficiary received from the beneficiary list. onCreate shows that
 * beneficiary's details; onTransferClick checks that a beneficiary exists and that the amount is
 * positive, then asks for confirmation. Confirming opens EnterPIN for a result under request code
 * 9874, and only a RESULT_OK return whose Status extra is true sends the settlement request.
 * onResult shows the server's message and closes the screen for status 1 or 3, and stays open
 * otherwise.
 */
package com.fennotro.money_transfer.aeps.teldevik;


import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.request.RequestConfig;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.DeviceUtils;
import app.util.InputUtils;


public class TeldevikAEPSSettlement extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText accountNumberField, amountField, bankNameField, ifscField, nameField;
    /**
     * Set only when the launching intent carries a "Beneficiary" extra; otherwise it stays null,
     * which onTransferClick reports instead of going on.
     */
    public TeldevikAEPSBeneficiary beneficiary;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the reply from the EnterPIN screen opened by the confirm dialog; a cancelled PIN
        // screen, missing data or a false Status sends nothing.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
                    if (status) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                        decimalFormat.setMinimumFractionDigits(4);
                        decimalFormat.setMaximumFractionDigits(4);

                        HashMap<String, String> transferParams = new HashMap<>();
                        // The amount goes as the field's text, while the beneficiary details and
                        // the device IP each pass through AppUtils.encode before sending.
                        InputUtils.putText(amountField, transferParams, "amount");
                        transferParams.put("account", AppUtils.encode(beneficiary.getAccount()));
                        transferParams.put("ifsc", AppUtils.encode(beneficiary.getIfsc()));
                        transferParams.put("name", AppUtils.encode(beneficiary.getName()));
                        transferParams.put("bankname", AppUtils.encode(beneficiary.getBankname()));
                        transferParams.put("beneid", AppUtils.encode(beneficiary.getBene_id()));
                        transferParams.put("ip", AppUtils.encode(DeviceUtils.getIpAddress(this)));

                        new ApiCall(this, this, ApiUrls.TELDEVIK_AEPS_SETTLEMENT, transferParams,
                                this, true).send();

                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepssettlement);

        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameField = findViewById(R.id.txtBeneficiaryName);
        bankNameField = findViewById(R.id.txtBeneficiaryBank);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        ifscField = findViewById(R.id.txtIFSCCode);
        amountField = findViewById(R.id.txtAmount);

        Intent intent = getIntent();
        // Without this extra the fields stay empty and beneficiary stays null.
        if (intent.hasExtra("Beneficiary")) {
            beneficiary = (TeldevikAEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            nameField.setText(beneficiary.getName());
            bankNameField.setText(beneficiary.getBankname());
            accountNumberField.setText(beneficiary.getAccount());
            ifscField.setText(beneficiary.getIfsc());
        }

    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String Status = jsonObject.getString("status");
                String Message = jsonObject.getString("message");
                // Status "1" and "3" both fall through to show the message and finish; any other
                // status shows the message and returns, leaving the form open for another try.
                if (Status.equals("1")) {
                    Integer messageType = ResultCodes.SUCCESS;
                } else if (Status.equals("3")) {
                    Integer messageType = ResultCodes.WARNING;
                } else {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(this, Message);
                    return;
                }
                AppUtils.showMessage(this, Message);
                finish();
            } catch (Exception e) {
                // A reply that fails to parse is only logged; no message is shown and the screen
                // stays open.
                e.printStackTrace();
            }
        }
    }

    public void onTransferClick(View view) {

        Boolean cancel = false;

        BigDecimal txtAmount;
        try {
            // Text that is not a number, such as "abc" or an empty field, becomes zero so the
            // positive-amount check below rejects it.
            txtAmount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            txtAmount = BigDecimal.ZERO;
        }

        if (beneficiary == null) {
            cancel = true;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_beneficiary));
        } else if (txtAmount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = true;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        }

        if (!cancel) {
            // The dialog title repeats the current action bar title.
            String actionBarTitle = getSupportActionBar().getTitle().toString();
            String confirmationMessage = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            String positive = getResources().getString(R.string.yes);
            ConfirmDialog.DialogActionListener positiveActionCallback = new ConfirmDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialog) {
                    ((ConfirmDialog) dialog).dismiss();
                    // isRecharge and ServiceType go to the PIN screen, whose answer returns
                    // through onActivityResult under 9874.
                    Intent intent = new Intent(TeldevikAEPSSettlement.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "Teldevik AePS Settlement");
                    startActivityForResult(intent, 9874);
                }
            };
            RequestConfig positiveButton =
                    new RequestConfig(positive, R.drawable.ic_baseline_check_30, positiveActionCallback);

            String negative = getResources().getString(R.string.no);
            // The No button only closes the dialog.
            ConfirmDialog.DialogActionListener negativeActionCallback = new DialogDismissAction();
            RequestConfig negativeButton =
                    new RequestConfig(negative, R.drawable.ic_baseline_close_24, negativeActionCallback);

            new ConfirmDialog(this, actionBarTitle, confirmationMessage, false, positiveButton, negativeButton).show();
        }

    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts as back before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}

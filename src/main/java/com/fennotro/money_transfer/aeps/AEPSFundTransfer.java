/*
 * Lets the user send money to the beneficiary passed in through the launching Intent, choosing a
 * mode and an amount. onCreate fills the fields from the AEPSBeneficiary and loads the mode
 * dropdown. onTransferClick validates the input, asks for confirmation and opens EnterPIN for a
 * result. onActivityResult posts the form to TRANSFER_TO_ACCOUNT only when the PIN screen reports
 * success, and onResult shows the server's message. The beneficiary field and the input views are
 * state shared across these steps, and the request is sent only from the PIN result, not from the
 * button itself.
 */
package com.fennotro.money_transfer.aeps;

import app.core.ApiResponseListener;
import app.core.ApiUrls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.AppUtils;
import app.core.ViewUtils;
import app.dialog.ConfirmDialog;
import app.request.RequestConfig;
import app.util.InputUtils;


public class AEPSFundTransfer extends AppCompatActivity implements ApiResponseListener {

    /**
     * Set only from the "Beneficiary" extra in onCreate; it stays null when that extra is absent,
     * which onTransferClick treats as no beneficiary selected.
     */
    public AEPSBeneficiary beneficiary;
    public TextInputEditText beneficiaryNameField, ifscCodeField, accountNumberField, bankNameField, amountField;
    public AutoCompleteTextView modeField;
    public Button transferButton;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 must match the request code used when EnterPIN is started in onTransferClick; any
        // other code, a non-OK result, a null Intent or a false "Status" extra sends nothing.
        if(requestCode == 9874) {
            if(resultCode == RESULT_OK) {
                if (data != null) {
                    boolean status = InputUtils.getBooleanExtra(data, "Status", false);
                    if (status) {
                        HashMap<String, String> user = new HashMap<>();
                        InputUtils.putText(amountField, user, "amount");
                        InputUtils.putText(bankNameField, user, "bank_name");
                        // beneficiary is non-null here because onTransferClick opens the PIN
                        // screen only after checking it.
                        user.put("beneficiary_code", AppUtils.encode(beneficiary.getBeneficiary_id()));
                        InputUtils.putText(beneficiaryNameField, user, "bene_name");
                        InputUtils.putText(accountNumberField, user, "account_number");
                        InputUtils.putText(ifscCodeField, user, "ifsc");
                        // The mode sent is the trimmed text chosen in the dropdown, not its
                        // position in the list.
                        user.put("mode", AppUtils.encode(modeField.getText().toString().trim()));
                        // This activity is passed in as the ApiResponseListener, and onResult
                        // handles the server reply.
                        new ApiCall(this, this, ApiUrls.TRANSFER_TO_ACCOUNT, user, this, Boolean.TRUE).send();
                    }
                }

            }
        }
    }

    public void onTransferClick(View view){
        // Starts at zero so that an empty or non-numeric amount, whose parse throws and is
        // ignored, fails the positive-amount check below.
        BigDecimal enteredAmount = BigDecimal.ZERO;
        try {
            enteredAmount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception ignored) {
        }
        boolean validated = false;

        // Checks run in a fixed order and stop at the first failure (beneficiary, then mode, then
        // amount), so each tap shows a single message.
        if(beneficiary == null) {
            validated = false;
            AppUtils.showToast(AEPSFundTransfer.this, getResources().getString(R.string.please_select_beneficiary));
        } else if(InputUtils.textEquals(modeField, "")) {
            validated = false;
            AppUtils.showToast(AEPSFundTransfer.this, getResources().getString(R.string.please_select_mode));
        }else {
            // compareTo returns -1, 0 or 1, so "< 1" rejects zero and negatives: "0" and "-5"
            // fail, "0.01" passes. This error goes on the amount field instead of a toast.
            if (enteredAmount.compareTo(BigDecimal.ZERO) < 1) {
                validated = false;
                amountField.setError(getResources().getString(R.string.please_enter_amount));
                amountField.requestFocus();
            } else {
                validated = true;
            }
        }

        if(validated) {
            ConfirmDialog.DialogActionListener confirmListener = dialog -> {
                ((ConfirmDialog) dialog).dismiss();
                // The transfer waits for the PIN screen, whose result comes back through
                // onActivityResult with request code 9874.
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "AePS Transfer");
                startActivityForResult(intent, 9874);
            };

            // Used as the listener of the second RequestConfig, the one labelled "no" with the
            // close icon.
            DismissAction cancelListener = new DismissAction();
            ConfirmDialog pc = new ConfirmDialog(this, getResources().getString(R.string.transfer), getResources().getString(R.string.are_you_sure_you_want_to_transfer), false, new RequestConfig(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, confirmListener), new RequestConfig(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, cancelListener));
            pc.show();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only responses with isError false are handled. The message is toasted, and the screen
        // closes only when the status field is "1" or "3". Any other code keeps the user on this
        // screen.
        if (!isError) {
            try {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                String msg = object.getString("message");
                AppUtils.showToast(this, msg);
                if (status.equals("1") || status.equals("3")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_fund_transfer);
        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        ifscCodeField = findViewById(R.id.txtIFSCCode);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        bankNameField = findViewById(R.id.txtBeneficiaryBank);
        transferButton = findViewById(R.id.btnTransfer);
        modeField = findViewById(R.id.txtMode);
        amountField = findViewById(R.id.txtAmount);
        TextInputLayout ipBeneficiaryBank = findViewById(R.id.txtIpBeneficiaryBank);

        // Tapping the field opens its list, so the two modes added below can be picked without
        // typing.
        modeField.setOnClickListener(v -> modeField.showDropDown());
        final ArrayList<String> modes = new ArrayList<>();
        modes.add(getResources().getString(R.string.imps));
        modes.add(getResources().getString(R.string.neft));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, modes);
        modeField.setAdapter(adapter);

        Intent intent = getIntent();

        // Without this extra the fields stay empty and beneficiary stays null, so every transfer
        // attempt stops at the select-beneficiary toast.
        if(intent.hasExtra("Beneficiary")){
            beneficiary= (AEPSBeneficiary)intent.getSerializableExtra("Beneficiary");
            beneficiaryNameField.setText(beneficiary.getBeneficiary_name());
            ifscCodeField.setText(beneficiary.getIfsc_code());
            accountNumberField.setText(beneficiary.getAccount_number());
            bankNameField.setText(beneficiary.getBank_name());
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

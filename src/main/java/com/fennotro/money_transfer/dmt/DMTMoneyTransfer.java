/*
 * Collects a money transfer to a beneficiary handed in by the launching intent, in three server
 * steps that share one listener. onCreate fills the form and requests the transfer modes. Picking
 * a mode stores its id in modeText, and onViewChargesClick then fetches the charge breakdown and
 * reveals the transfer button. onTransferClick confirms and opens EnterPIN with request code 9874,
 * and onActivityResult sends the transfer when the PIN screen reports success. onResult tells the
 * three replies apart by requestType, and editing the amount or picking a mode calls resetCharges,
 * so charges must be fetched again before a transfer.
 */
package com.fennotro.money_transfer.dmt;

import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ViewUtils;
import app.request.RequestConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.Beneficiary;
import com.fennotro.data.Operator;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.InputUtils;


public class DMTMoneyTransfer extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public AutoCompleteTextView modeInput;
    public Button viewChargesButton, transferButton;
    /**
     * modeText carries the id of the chosen mode rather than its name, which modeInput shows; the
     * validation checks treat the text "0" as no mode chosen, and the charges and transfer
     * requests send it as operator_id.
     */
    public TextView modeText, amountText, ccfText, chargesText, gstText, commissionWithoutGstText, commissionWithGstText, tdsText, chargesGstText, commissionGstText;
    /**
     * chargesLayout holds the breakdown rows and is visible only between a successful charges
     * reply and the next resetCharges.
     */
    public RoundRectView chargesLayout;
    /**
     * One listener serves all three endpoints, so requestType records which request is in flight
     * and onResult branches on it; it must be set before each ApiCall is executed.
     */
    public Integer requestType = 0, operatorsRequest = 1, transferRequest = 2, chargesRequest = 3;

    /**
     * mobileNumber and beneficiary are set only from the launching intent, and stay null if either
     * extra is missing; the transfer request reads mobileNumber and the receipt reads
     * beneficiary's bank name.
     */
    public String mobileNumber;
    public Beneficiary beneficiary;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryCodeInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        ifscInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);
        viewChargesButton = (Button) findViewById(R.id.btnViewCharges);
        chargesLayout = (RoundRectView) findViewById(R.id.chargesLayout);
        amountText = (TextView) findViewById(R.id.tvAmount);
        commissionWithGstText = (TextView) findViewById(R.id.tvCommissionWithGST);
        ccfText = (TextView) findViewById(R.id.tvCCF);
        chargesText = (TextView) findViewById(R.id.tvCharges);
        gstText = (TextView) findViewById(R.id.tvGST);
        commissionWithoutGstText = (TextView) findViewById(R.id.tvCommissionWithoutGST);
        tdsText = (TextView) findViewById(R.id.tvTDS);
        chargesGstText = (TextView) findViewById(R.id.tvChargesGST);
        commissionGstText = (TextView) findViewById(R.id.tvCommissionGST);
        modeText = (TextView) findViewById(R.id.tvMode);
        modeInput = (AutoCompleteTextView) findViewById(R.id.txtMode);
        TextView ccfLabel = (TextView) findViewById(R.id.tvCCFLabel);
        LinearLayout chargeDetailsLayout = (LinearLayout) findViewById(R.id.chargesDetailsLayout);

        Intent it = getIntent();
        // Both extras are required; without them the form stays empty and no modes are requested,
        // so the mode dropdown has nothing to offer.
        if(it.hasExtra("Beneficiary") && it.hasExtra("MobileNumber")) {
            beneficiary = (Beneficiary) it.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiaryCode());
            beneficiaryNameInput.setText(beneficiary.getBeneficiaryName());
            accountNumberInput.setText(beneficiary.getAccountNumber());
            ifscInput.setText(beneficiary.getIFSC());
            mobileNumber = it.getStringExtra("MobileNumber");

            // Set before send so that onResult parses the reply as the list of modes.
            requestType = operatorsRequest;
            HashMap<String, String> jsonParams = new HashMap<>();
            // The modes are looked up by the IFSC just copied from the beneficiary into the form,
            // sent encoded as bank_code.
            jsonParams.put("bank_code", AppUtils.encode(ifscInput.getText().toString().trim()));
            new ApiCall(DMTMoneyTransfer.this, DMTMoneyTransfer.this, ApiUrls.DMT_MODES, jsonParams, DMTMoneyTransfer.this, true).send();
        }

        // A click opens the whole list at once instead of waiting for typed text to filter it.
        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeInput.showDropDown();
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the amount throws away the shown charges and hides the transfer
                // button, so a transfer cannot go ahead on charges computed for an earlier amount.
                resetCharges(DMTMoneyTransfer.this);
            }
        });

        ViewUtils.applyClickEffect(transferButton, viewChargesButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        DMTMoneyTransfer.this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks the form in a fixed order and shows only the first failure; when all pass it asks for
     * confirmation, and Yes opens the PIN screen, while the transfer itself is sent later from
     * onActivityResult.
     */
    public void onTransferClick(View view) {
        // An empty or unparsable amount becomes zero, so the amount check below rejects it instead
        // of the parse failing.
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean status = false;
        if (InputUtils.textEquals(beneficiaryCodeInput, "")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (InputUtils.textEquals(beneficiaryNameInput, "")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (InputUtils.textEquals(accountNumberInput, "")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_account_number));
        } else if (InputUtils.textEquals(modeText, "0")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            status = true;
        }

        if(status) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveLabel = getResources().getString(R.string.yes);
            ConfirmDialog.DialogActionListener positiveListener = new ConfirmDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialogInterface) {
                    ((ConfirmDialog) dialogInterface).dismiss();
                    Intent intent = new Intent(DMTMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "DMT");
                    // The request code 9874 must match the check in onActivityResult, or the PIN
                    // result would be ignored.
                    startActivityForResult(intent, 9874);
                }
            };
            RequestConfig positiveConfig = new RequestConfig(positiveLabel, R.drawable.ic_baseline_check_30, positiveListener);
            String negativeLabel = getResources().getString(R.string.no);
            // The No button only closes the dialog and leaves the form as it is.
            ConfirmDialog.DialogActionListener negativeListener = new DialogDismissListener();
            RequestConfig negativeConfig = new RequestConfig(negativeLabel, R.drawable.ic_baseline_close_24, negativeListener);
            new ConfirmDialog(DMTMoneyTransfer.this, title, message, false, positiveConfig, negativeConfig).show();
        }
    }

    /**
     * Checks only the mode and the amount, since the beneficiary fields are not part of the
     * charges request.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean status = false;
        if (InputUtils.textEquals(modeText, "0")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            status = true;
        }

        if (status) {
            // Marks the reply as a charges reply before the call goes out.
            requestType = chargesRequest;
            HashMap<String, String> jsonParams = new HashMap<>();
            InputUtils.putText(modeText, jsonParams, "operator_id");
            jsonParams.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            new ApiCall(DMTMoneyTransfer.this, DMTMoneyTransfer.this, ApiUrls.DMT_CHARGES, jsonParams, DMTMoneyTransfer.this, true).send();
        }
    }

    /**
     * Returns the screen to its state before charges were fetched: View Charges shown, breakdown
     * and Transfer hidden, every value blanked; it is static and works on the instance passed in.
     */
    public static void resetCharges(DMTMoneyTransfer dmtMoneyTransfer) {
        dmtMoneyTransfer.viewChargesButton.setVisibility(View.VISIBLE);
        dmtMoneyTransfer.chargesLayout.setVisibility(View.GONE);
        dmtMoneyTransfer.transferButton.setVisibility(View.GONE);
        dmtMoneyTransfer.amountText.setText("");
        dmtMoneyTransfer.ccfText.setText("");
        dmtMoneyTransfer.chargesText.setText("");
        dmtMoneyTransfer.gstText.setText("");
        dmtMoneyTransfer.commissionWithoutGstText.setText("");
        dmtMoneyTransfer.commissionWithGstText.setText("");
        dmtMoneyTransfer.tdsText.setText("");
        dmtMoneyTransfer.chargesGstText.setText("");
        dmtMoneyTransfer.commissionGstText.setText("");
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Results are parsed only when isError is false; a true isError skips all handling.
        if (isError) {
            return;
        }
        // The modes reply is a JSON array of objects with operator_id and operator_name; a parse
        // error part way through keeps the operators read before it, so the dropdown may show a
        // partial list.
        if (requestType.compareTo(operatorsRequest) == 0) {
            ArrayList<Operator> array = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    array.add(new Operator(operator_id, operator_name, "", null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ArrayAdapter displays each Operator through its toString.
            ArrayAdapter<Operator> typeAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, array);
            modeInput.setAdapter(typeAdapter);
            modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is fetched from the adapter by its position in the list shown, so
                    // the id matches the entry the user tapped.
                    Operator operator = (Operator) modeInput.getAdapter().getItem(position);
                    modeText.setText(operator.getOperator_id());

                    // A new mode can carry different charges, so the shown breakdown is cleared.
                    resetCharges(DMTMoneyTransfer.this);
                }
            });
        } else if (requestType.compareTo(transferRequest) == 0) {
            // A TRANSFER_SUCCESS reply opens the receipt and closes this screen; TRANSFER_FAILED
            // shows the server message and leaves the form for another try; any other status does
            // nothing.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status_str = jsonObject.getString("status");
                if (status_str.equals(ResponseCode.TRANSFER_SUCCESS.toString())) {
                    String refNumber, tnxID;
                    // Without a details object the receipt gets empty reference and transaction
                    // ids.
                    if (jsonObject.has("details")) {
                        JSONObject details = jsonObject.getJSONObject("details");
                        refNumber = details.optString("ref_no");
                        tnxID = details.optString("txn_id");
                    } else {
                        refNumber = tnxID = "";
                    }
                    String success = jsonObject.optString("success");
                    String failed = jsonObject.optString("failed");

                    JSONArray errors = jsonObject.optJSONArray("errors");
                    String err_msg = "";
                    // Error strings are joined with line breaks, for example ["A","B"] becomes
                    // "A\nB"; when errors is absent the message stays empty.
                    for(int i = 0; errors != null && i < errors.length(); i++) {
                        if(!err_msg.equals("")) {
                            err_msg += "\n";
                        }
                        err_msg += errors.getString(i);
                    }

                    // The receipt reads most values from the form as it is now, the CCF from the
                    // charges display, and Status is the success string in every case on this
                    // path.
                    Intent intent = new Intent(this, DMTReceipt.class);
                    intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                    intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                    intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                    // The bank name comes from beneficiary, which was set only in onCreate from
                    // the intent extra.
                    intent.putExtra("Bank", beneficiary.getBankname());
                    intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                    intent.putExtra("Mode", modeInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("ReferenceNumber", refNumber);
                    intent.putExtra("RequestID", tnxID);
                    intent.putExtra("Message", err_msg);
                    intent.putExtra("SuccessAmount", success);
                    intent.putExtra("FailedAmount", failed);
                    intent.putExtra("CCF", ccfText.getText().toString().trim());
                    intent.putExtra("Status", this.getResources().getString(R.string.success));
                    startActivity(intent);

                    // The success message needs the reported success amount to equal the entered
                    // amount; BigDecimal.compareTo ignores scale, so "100" matches "100.00", while
                    // a partial transfer of 60 out of 100 shows no message though the receipt
                    // still opens.
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(amountInput.getText().toString().trim());
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    BigDecimal successBG;
                    try {
                        successBG = new BigDecimal(success);
                    } catch (Exception e) {
                        successBG = BigDecimal.ZERO;
                    }
                    if(amount.compareTo(successBG) == 0) {
                        Integer resultCode = ResultCodes.SUCCESS;
                        AppUtils.showMessage(this, getResources().getString(R.string.amount_transferred_successfully));
                    }
                    // Closing this screen after starting the receipt means Back from the receipt
                    // skips the completed form.
                    finish();
                } else if (status_str.equals(ResponseCode.TRANSFER_FAILED.toString())) {
                    String message = jsonObject.getString("message");
                    Integer resultCode = ResultCodes.ERROR;
                    AppUtils.showMessage(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(chargesRequest) == 0) {
            try {
                // On CHARGES_SUCCESS the message field is an object of string values; a missing
                // key makes getString throw, so nothing is displayed and the transfer button stays
                // hidden.
                JSONObject jsonObject = new JSONObject(result);
                String status_str = jsonObject.getString("status");
                if (status_str.equals(ResponseCode.CHARGES_SUCCESS.toString())) {
                    JSONObject details = jsonObject.getJSONObject("message");

                    String amount = details.getString("amount");
                    BigDecimal amountBG;
                    try {
                        amountBG = new BigDecimal(amount);
                    } catch (Exception e) {
                        amountBG = BigDecimal.ZERO;
                    }
                    // Each value is parsed with zero as the fallback and shown rounded half up to
                    // two places, for example "12.345" becomes "12.35", "7" becomes "7.00" and
                    // "abc" becomes "0.00".
                    amountText.setText(amountBG.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    String ccf = details.getString("ccf");
                    String ezypay_charges = details.getString("ezypay_charges");
                    String gst = details.getString("gst");
                    String commission_without_gst = details.getString("commission_without_gst");
                    String commission_with_gst = details.getString("commission_with_gst");
                    String tds = details.getString("tds");
                    String charges_gst = details.getString("charges_gst");
                    String commission_gst = details.getString("commission_gst");

                    BigDecimal ccfBG;
                    try {
                        ccfBG = new BigDecimal(ccf);
                    } catch (Exception e) {
                        ccfBG = BigDecimal.ZERO;
                    }
                    BigDecimal chargesBG;
                    try {
                        chargesBG = new BigDecimal(ezypay_charges);
                    } catch (Exception e) {
                        chargesBG = BigDecimal.ZERO;
                    }
                    BigDecimal gstBG;
                    try {
                        gstBG = new BigDecimal(gst);
                    } catch (Exception e) {
                        gstBG = BigDecimal.ZERO;
                    }
                    BigDecimal commissionWithoutGSTBG;
                    try {
                        commissionWithoutGSTBG = new BigDecimal(commission_without_gst);
                    } catch (Exception e) {
                        commissionWithoutGSTBG = BigDecimal.ZERO;
                    }
                    BigDecimal commissionWithGSTBG;
                    try {
                        commissionWithGSTBG = new BigDecimal(commission_with_gst);
                    } catch (Exception e) {
                        commissionWithGSTBG = BigDecimal.ZERO;
                    }
                    BigDecimal tdsBG;
                    try {
                        tdsBG = new BigDecimal(tds);
                    } catch (Exception e) {
                        tdsBG = BigDecimal.ZERO;
                    }
                    BigDecimal chargesGSTBG;
                    try {
                        chargesGSTBG = new BigDecimal(charges_gst);
                    } catch (Exception e) {
                        chargesGSTBG = BigDecimal.ZERO;
                    }
                    BigDecimal commissionGSTBG;
                    try {
                        commissionGSTBG = new BigDecimal(commission_gst);
                    } catch (Exception e) {
                        commissionGSTBG = BigDecimal.ZERO;
                    }

                    ccfText.setText(ccfBG.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    chargesText.setText(chargesBG.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    gstText.setText(gstBG.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    commissionWithoutGstText.setText(commissionWithoutGSTBG.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    commissionWithGstText.setText(commissionWithGSTBG.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tdsText.setText(tdsBG.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    chargesGstText.setText(chargesGSTBG.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    commissionGstText.setText(commissionGSTBG.setScale(2, RoundingMode.HALF_UP).toPlainString());

                    // Transfer becomes reachable only here, after the charges for the current mode
                    // and amount have been shown.
                    viewChargesButton.setVisibility(View.GONE);
                    chargesLayout.setVisibility(View.VISIBLE);
                    transferButton.setVisibility(View.VISIBLE);
                } else if (status_str.equals(ResponseCode.CHARGES_FAILED.toString())) {
                    String message = jsonObject.getString("message");

                    Integer resultCode = ResultCodes.ERROR;
                    // The server text is appended after the localized failure prefix, separated by
                    // one space.
                    AppUtils.showMessage(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 9874) {
            if(resultCode == RESULT_OK && data != null && InputUtils.getBooleanExtra(data, "Status", false)) {
                // Marks the reply as a transfer reply so onResult builds the receipt.
                requestType = transferRequest;
                HashMap<String, String> jsonParams = new HashMap<>();
                // The form is read at this moment, after the PIN step, together with the mobile
                // number taken from the launching intent.
                jsonParams.put("mobile_number", AppUtils.encode(mobileNumber));
                InputUtils.putText(beneficiaryCodeInput, jsonParams, "bene_code");
                InputUtils.putText(accountNumberInput, jsonParams, "account_number");
                InputUtils.putText(ifscInput, jsonParams, "ifsc");
                InputUtils.putText(modeText, jsonParams, "operator_id");
                jsonParams.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
                new ApiCall(DMTMoneyTransfer.this, DMTMoneyTransfer.this, ApiUrls.DMT_TRANSFER, jsonParams, DMTMoneyTransfer.this, true).send();
            }
        }
    }
}

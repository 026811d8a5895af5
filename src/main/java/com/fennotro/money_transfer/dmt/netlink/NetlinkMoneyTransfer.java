/*
 * Sends money to a saved beneficiary passed in by the caller, in two server steps. The user enters
 * an amount and fetches the charges for it in onViewChargesClick, and only then does the transfer
 * button appear; editing the amount hides it again. onTransferClick checks the form and asks for
 * confirmation, the confirmation opens EnterPIN, and a confirmed PIN in onActivityResult sends the
 * transfer request. Both requests report to onResult, which tells them apart by the shared
 * requestType field, so that field must be set before each send. A successful transfer opens
 * DMTReceipt with the form's values and closes this screen.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;


import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;



import app.request.RequestConfig;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.InputUtils;

public class NetlinkMoneyTransfer extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText bankInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public Button transferButton, viewChargesButton;
    public RoundRectView chargesLayout;
    public TextView amountText, chargesText;

    // Tells onResult which request the response belongs to
    public Integer requestType = 0, transferRequestType = 1, chargesRequestType = 2;

    /**
     * Supplies the bank name and the beneficiary and sender ids that the transfer request and the
     * receipt use beyond what the form holds.
     */
    public NetlinkBeneficiary beneficiary;
    public String mobileNumber;

    /**
     * Request code that lets onActivityResult pick out EnterPIN's reply from any other result.
     */
    private static final int REQUEST_CODE_ENTER_PIN = 9874;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        bankInput = findViewById(R.id.txtBank);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // Both extras are needed; with either one missing the fields stay blank and beneficiary
        // and mobileNumber stay null, yet the transfer request in onActivityResult reads both.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (NetlinkBeneficiary) intent.getSerializableExtra("Beneficiary");
            bankInput.setText(beneficiary.getBank_name());
            beneficiaryNameInput.setText(beneficiary.getName());
            accountNumberInput.setText(beneficiary.getAccount_no());
            ifscInput.setText(beneficiary.getIfsc());

            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // Any change to the amount invalidates the charges shown so far
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Forces a fresh charges lookup before the transfer button comes back, so the
                // charges on screen, later passed to the receipt as CCF, match the amount typed.
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferButton.setVisibility(View.GONE);

                amountText.setText("");
                chargesText.setText("");
            }
        });
    }

    /**
     * Checks name, account number and amount in that order and stops at the first failure; cancel
     * ends up true only when all three pass, and then it opens the confirmation dialog.
     */
    public void onTransferClick(View view) {
        Boolean cancel = false;
        String errorMessage;

        BigDecimal amount;
        // Empty or non-numeric text such as "" or "12a" throws here and becomes zero, which the
        // amount check below then rejects.
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (InputUtils.textEquals(beneficiaryNameInput, "")) {
            cancel = false;
            Integer messageType = ResultCodes.ERROR;
            errorMessage = getResources().getString(R.string.please_enter_beneficiary_name);
            AppUtils.showMessage(this, errorMessage);
        } else if (InputUtils.textEquals(accountNumberInput, "")) {
            cancel = false;
            Integer messageType = ResultCodes.ERROR;
            errorMessage = getResources().getString(R.string.please_enter_account_number);
            AppUtils.showMessage(this, errorMessage);
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            cancel = true;
        }

        if (cancel) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String yesText = getResources().getString(R.string.yes);
            // Yes closes the dialog and asks for the PIN; the transfer itself waits for EnterPIN's
            // result in onActivityResult.
            ConfirmDialog.DialogActionListener yesClickListener = new ConfirmDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialog) {
                    ((ConfirmDialog) dialog).dismiss();
                    Intent intent = new Intent(NetlinkMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "NETLINK_DMT");
                    startActivityForResult(intent, REQUEST_CODE_ENTER_PIN);
                }
            };

            RequestConfig config1 = new RequestConfig(yesText, R.drawable.ic_baseline_check_30, yesClickListener);

            String noText = getResources().getString(R.string.no);
            // No only closes the dialog, leaving the form as it was.
            DismissAction noClickListener = new DismissAction();

            RequestConfig config2 = new RequestConfig(noText, R.drawable.ic_baseline_close_24, noClickListener);
            new ConfirmDialog(this, title, message, false, config1, config2).show();
        }
    }

    /**
     * Sends the transfer only when the result is EnterPIN's, is RESULT_OK, carries data and has a
     * Status extra of true; a missing Status counts as false.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ENTER_PIN && resultCode == RESULT_OK && data != null) {
            Boolean result = InputUtils.getBooleanExtra(data, "Status", false);
            if (result) {
                // Request fields come from the form as it is now, plus the sender mobile number
                // and the beneficiary and sender ids kept from the launching intent.
                HashMap<String, String> user = new HashMap<>();
                user.put("mobile_number", AppUtils.encode(mobileNumber));
                InputUtils.putText(bankInput, user, "bank_name");
                InputUtils.putText(accountNumberInput, user, "account_number");
                InputUtils.putText(ifscInput, user, "ifsc");
                user.put("beneficiary_id", AppUtils.encode(beneficiary.getBeneficiary_id()));
                user.put("sender_id", AppUtils.encode(beneficiary.getSender_id()));
                InputUtils.putText(amountInput, user, "amount");
                InputUtils.putText(beneficiaryNameInput, user, "name");

                // Set before sending so onResult parses the reply as a transfer.
                requestType = transferRequestType;
                ApiCall apiCall = new ApiCall(NetlinkMoneyTransfer.this, this, ApiUrls.NETLINK_MONEY_TRANSFER, user, NetlinkMoneyTransfer.this, Boolean.TRUE);
                apiCall.send();
            }
        }
    }

    /**
     * Asks the server for the charges on the typed amount; the same zero fallback as in
     * onTransferClick rejects empty, non-numeric, zero and negative amounts.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean cancel = false;

        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            cancel = true;
        }

        if (cancel) {
            // Marks the pending reply as a charges reply for onResult.
            requestType = chargesRequestType;
            HashMap<String, String> user = new HashMap<>();
            InputUtils.putEncodedPair("1", user, "mode", "1", "dmt2");
            // Sends the trimmed text as typed, not the parsed BigDecimal, so "0100" goes out as
            // "0100".
            user.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            ApiCall apiCall = new ApiCall(NetlinkMoneyTransfer.this, this, ApiUrls.DMT_CHARGES, user, NetlinkMoneyTransfer.this, Boolean.TRUE);
            apiCall.send();
        }
    }

    @Override
    public final void onResult(String resultPayload, boolean noNetworkDetected) {
        if (!noNetworkDetected) {
            if (requestType.compareTo(chargesRequestType) == 0) {
                try {
                    JSONObject json = new JSONObject(resultPayload);
                    String status = json.getString("status");

                    // Only SUCCESS fills in the charges; FAILED shows the server's message after a
                    // fixed prefix, and any other status changes nothing.
                    if (status.equals(ResponseCode.SUCCESS.toString())) {
                        JSONObject data = json.getJSONObject("message");
                        String amountValue = data.getString("amount");
                        BigDecimal amount;
                        try {
                            // An unparseable figure shows as 0.00 rather than failing the whole
                            // reply.
                            amount = new BigDecimal(amountValue);
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        // Two places, rounded half up: "25.005" shows as "25.01" and "100" as
                        // "100.00".
                        amountText.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String chargesValue = data.getString("charges");
                        BigDecimal charges;
                        try {
                            charges = new BigDecimal(chargesValue);
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        chargesText.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // This is the only place the transfer button becomes visible, once the
                        // charges for the current amount are on screen.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (status.equals(ResponseCode.FAILED.toString())) {
                        String errorMessage = json.getString("message");
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(transferRequestType) == 0) {
                try {
                    JSONObject json = new JSONObject(resultPayload);
                    String status = json.getString("status");
                    String message = json.getString("message");

                    // Any status other than TRANSFER_SUCCESS shows the server's message and leaves
                    // the form open for another try.
                    if (status.equals(ResponseCode.TRANSFER_SUCCESS.toString())) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(this, message);

                        // A missing res, ref_no or txn_id throws into the catch below, which
                        // closes the screen even though the success message has already been
                        // shown.
                        JSONObject res = json.getJSONObject("res");
                        String refer_id = res.getString("ref_no");
                        String txn_no = res.getString("txn_id");

                        Intent intent = new Intent(NetlinkMoneyTransfer.this, DMTReceipt.class);
                        // The receipt draws on several sources: bank name and id from beneficiary,
                        // the other fields from the form, and CCF from the charges text filled in
                        // by the charges reply.
                        intent.putExtra("BeneficiaryCode", beneficiary.getBeneficiary_id());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBank_name());
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        // Mode is fixed as IMPS, and the whole amount is reported as succeeded,
                        // with FailedAmount "0".
                        intent.putExtra("Mode", "IMPS");
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", refer_id);
                        intent.putExtra("RequestID", txn_no);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);

                        // Closing here means going back from the receipt does not return to this
                        // form with the same values ready to send.
                        finish();
                    } else {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The outcome is unknown here, so the form is closed rather than left open for
                    // a second send.
                    AppUtils.showMessage(this, "Transfer status could not be confirmed. Please check your transaction history before trying again.");
                    finish();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

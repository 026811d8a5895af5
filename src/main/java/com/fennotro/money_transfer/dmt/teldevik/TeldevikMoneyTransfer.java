/*
 * Sends money from a remitter to a beneficiary passed in through the intent, in two server
 * requests. View Charges posts the mode and amount to the charges URL. The reply fills in the
 * amount and charges and shows the transfer section. Transfer validates the form, asks for
 * confirmation, and opens PIN entry for a result. A confirmed PIN posts the transfer. A reply with
 * status "1" or "3" opens the receipt and closes this screen. The shared pendingRequest field
 * tells onResult which reply is arriving. Editing the amount or picking a mode hides the charges
 * again, so they must be fetched again before transferring.
 */
package com.fennotro.money_transfer.dmt.teldevik;


import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;
import com.fennotro.shreerecharge.R;

import device.TransferModes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import pickers.DatePickerListener;
import app.request.RequestConfig;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.util.DeviceUtils;
import app.util.InputUtils;

public class TeldevikMoneyTransfer extends AppCompatActivity implements ApiResponseListener {

    public static final int INITIAL_STEP = 0;

    public LinearLayout transferLayout;
    public RoundRectView chargesLayout;
    public TextInputLayout remitterMobileLayout;
    public TextInputEditText remitterMobileInput, beneficiaryNameInput, beneficiaryBankInput, accountNumberInput, ifscInput,
            birthDateInput, addressInput, pincodeInput, amountInput, remarkInput;
    public Button transferButton, viewChargesButton;
    public TextView amountText, chargesText;
    public AutoCompleteTextView modeInput;

    /**
     * Set only from the intent in onCreate; it stays null when either extra is missing, and
     * onTransferClick then refuses to continue.
     */
    public TeldevikBeneficiary beneficiary;

    /**
     * Starts at 0 and is set just before each request, so onResult knows which reply it is
     * handling; a reply while it is still 0 is ignored.
     */
    public Integer pendingRequest = 0;
    public final Integer REQUEST_CHARGES = 1;
    public final Integer REQUEST_TRANSFER = 2;

    /**
     * Maps the selected label back to a code by comparing it with the same string resources that
     * fill the dropdown. For example, picking the NEFT entry returns TransferModes.NEFT, and any
     * other text returns 0.
     */
    public final Integer getTransferMode() {
        String mode = InputUtils.getTextValue(modeInput);

        Integer transferMode = 0;

        if (mode.equals(getResources().getString(R.string.imps))) transferMode = TransferModes.IMPS;
        else if (mode.equals(getResources().getString(R.string.neft))) transferMode = TransferModes.NEFT;

        return transferMode;
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // compareTo compares the Integer values, not object identity.
            if (pendingRequest.compareTo(REQUEST_CHARGES) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");

                    if (status.equals("1")) {
                        // On success the "message" key holds an object with amount and charges; on
                        // failure it holds a plain string, read in the else branch.
                        JSONObject data = object.getJSONObject("message");

                        String amount = data.getString("amount");
                        // An amount that cannot be parsed shows as zero instead of failing. The
                        // value is rounded half-up to two places, so "100.005" shows as "100.01"
                        // and "12" shows as "12.00".
                        BigDecimal Amount;
                        try {
                            Amount = new BigDecimal(amount);
                        } catch (Exception e) {
                            Amount = BigDecimal.ZERO;
                        }
                        amountText.setText(Amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String charges = data.getString("charges");
                        BigDecimal Charges;
                        try {
                            Charges = new BigDecimal(charges);
                        } catch (Exception e) {
                            Charges = BigDecimal.ZERO;
                        }
                        chargesText.setText(Charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // The transfer section appears only after charges are shown. The amount
                        // watcher hides it again on any edit, and so does picking a mode.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferLayout.setVisibility(View.VISIBLE);
                    } else {
                        String message = object.getString("message");
                        Integer resultCodes = ResultCodes.ERROR;
                        AppUtils.showMessage(TeldevikMoneyTransfer.this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only logged; no message appears and the
                    // transfer section stays hidden.
                    e.printStackTrace();
                }
            } else if (pendingRequest.compareTo(REQUEST_TRANSFER) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    Integer resultCodes = ResultCodes.WARNING;
                    // The server message is shown for every status, including failures, before any
                    // other step.
                    AppUtils.showMessage(TeldevikMoneyTransfer.this, message);

                    // "1" counts as success and "3" as pending, and each is labelled that way on
                    // the receipt. Any other status leaves the user on this form with only the
                    // message.
                    if (status.equals("1") || status.equals("3")) {
                        // optString returns an empty string when the key is missing, so the
                        // receipt still opens without a reference or transaction id.
                        String rrn = object.optString("rrn");
                        String requestID = object.optString("txn_id");

                        Intent intent = new Intent(TeldevikMoneyTransfer.this, DMTReceipt.class);

                        // The beneficiary id and bank come from the beneficiary object; the name,
                        // account, IFSC, mode and amount come from the on-screen fields.
                        intent.putExtra("BeneficiaryCode", beneficiary.getBene_id());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBankname());
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", rrn);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);

                        // The whole amount is reported as succeeded with nothing failed. CCF is
                        // the charge text shown from the last charges reply.
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        intent.putExtra("Status", status.equals("1") ? getResources().getString(R.string.success) : getResources().getString(R.string.pending));
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the PIN request code from onTransferClick. The transfer is sent only when PIN
        // entry returns OK with a true Status extra, which defaults to false.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            boolean result = InputUtils.getBooleanExtra(data, "Status", false);

            if (result) {
                HashMap<String, String> postData = new HashMap<>();
                // The remitter mobile is sent even though its layout is hidden in onCreate.
                InputUtils.putText(remitterMobileInput, postData, "mobile_number");
                InputUtils.putText(pincodeInput, postData, "pincode");
                postData.put("address", AppUtils.encode(addressInput.getText().toString().trim()));

                // Converts the displayed birth date to the server format, for example "05/03/1990"
                // becomes "1990-03-05". If parsing fails, the empty string is sent as dob.
                String date = "";
                try {
                    SimpleDateFormat currentFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date birthDate = currentFormat.parse(birthDateInput.getText().toString().trim());

                    SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                    date = newFormat.format(birthDate);
                } catch (Exception ignored) {

                }

                postData.put("dob", AppUtils.encode(date));
                // These beneficiary details come from the object passed in, not from the text
                // fields, so editing those fields does not change what is sent.
                postData.put("bene_id", AppUtils.encode(beneficiary.getBene_id()));
                postData.put("mode", AppUtils.encode(getTransferMode().toString()));

                InputUtils.putText(amountInput, postData, "amount");
                postData.put("bene_name", AppUtils.encode(beneficiary.getName()));
                postData.put("bank_name", AppUtils.encode(beneficiary.getBankname()));
                postData.put("account_number", AppUtils.encode(beneficiary.getAccno()));
                postData.put("ifsc", AppUtils.encode(beneficiary.getIfsc()));
                postData.put("bank_id", AppUtils.encode(beneficiary.getBankid()));
                postData.put("remark", AppUtils.encode(remarkInput.getText().toString().trim()));
                postData.put("ip", AppUtils.encode(DeviceUtils.getIpAddress(TeldevikMoneyTransfer.this)));

                // Set before sending so the reply goes to the transfer branch of onResult.
                pendingRequest = REQUEST_TRANSFER;
                ApiCall apiCall = new ApiCall(TeldevikMoneyTransfer.this, TeldevikMoneyTransfer.this, ApiUrls.remitterTransferUrl, postData, this, true);
                apiCall.send();
            }
        }
    }

    /**
     * Only the first failed check shows its error. An amount that cannot be parsed counts as zero
     * and is rejected by the amount check.
     */
    public void onTransferClick(View view) {
        BigDecimal Amount;
        try {
            Amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            Amount = BigDecimal.ZERO;
        }

        Boolean valid = true;

        if (beneficiary == null) {
            valid = false;
            Integer resultCodes = ResultCodes.ERROR;
            AppUtils.showMessage(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_select_beneficiary));
        } else if (InputUtils.textEquals(modeInput, "")) {
            valid = false;
            Integer resultCodes = ResultCodes.ERROR;
            AppUtils.showMessage(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (Amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (InputUtils.textEquals(birthDateInput, "")) {
            valid = false;
            Integer resultCodes = ResultCodes.ERROR;
            AppUtils.showMessage(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_enter_birth_date));
        } else if (InputUtils.textEquals(addressInput, "")) {
            valid = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            addressInput.requestFocus();
        } else if (InputUtils.textEquals(pincodeInput, "")) {
            valid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeInput.requestFocus();
        } else if (InputUtils.getTextLength(pincodeInput) != 6) {
            valid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeInput.requestFocus();
        } else if (InputUtils.textEquals(remarkInput, "")) {
            valid = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        }

        if (valid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            String positiveButton = getResources().getString(R.string.yes);
            // Confirming closes the dialog and opens PIN entry with request code 9874; the
            // transfer itself starts only in onActivityResult.
            ConfirmDialog.DialogActionListener confirm = (dialog) -> {
                ((ConfirmDialog) dialog).dismiss();
                Intent intent = new Intent(TeldevikMoneyTransfer.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "TELDEVIK_DMT");
                startActivityForResult(intent, 9874);
            };

            RequestConfig yes = new RequestConfig(positiveButton, R.drawable.ic_baseline_check_30, confirm);
            String negativeButton = getResources().getString(R.string.no);
            DismissDialogListener dismiss = new DismissDialogListener();
            RequestConfig no = new RequestConfig(negativeButton, R.drawable.ic_baseline_close_24, dismiss);
            ConfirmDialog confirmDialog = new ConfirmDialog(TeldevikMoneyTransfer.this, title, message, false, yes, no);
            confirmDialog.show();
        }
    }

    /**
     * Needs only a mode and a positive amount. The raw trimmed amount text is posted, not the
     * parsed BigDecimal.
     */
    public void onViewChargesClick(View view) {
        BigDecimal Amount;
        try {
            Amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            Amount = BigDecimal.ZERO;
        }

        Boolean valid = true;

        if (InputUtils.textEquals(modeInput, "")) {
            valid = false;
            Integer resultCodes = ResultCodes.ERROR;
            AppUtils.showMessage(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (Amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (valid) {
            // Set before sending so the reply goes to the charges branch of onResult.
            pendingRequest = REQUEST_CHARGES;
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mode", AppUtils.encode(getTransferMode().toString()));
            postData.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            ApiCall apiCall = new ApiCall(TeldevikMoneyTransfer.this, TeldevikMoneyTransfer.this, ApiUrls.chargesUrl, postData, this, true);
            apiCall.send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = findViewById(R.id.txtRemitterMobile);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        beneficiaryBankInput = findViewById(R.id.txtBeneficiaryBank);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);

        birthDateInput = findViewById(R.id.txtBirthDate);
        addressInput = findViewById(R.id.txtAddress);
        pincodeInput = findViewById(R.id.txtPincode);

        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        viewChargesButton = findViewById(R.id.btnViewCharges);

        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        modeInput = findViewById(R.id.txtMode);
        transferLayout = findViewById(R.id.transferLayout);
        remarkInput = findViewById(R.id.txtRemark);

        Intent intent = getIntent();
        // Both extras must be present; otherwise the beneficiary fields stay empty and beneficiary
        // stays null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            remitterMobileInput.setText(mobileNumber);

            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameInput.setText(beneficiary.getName());
            beneficiaryBankInput.setText(beneficiary.getBankname());
            accountNumberInput.setText(beneficiary.getAccno());
            ifscInput.setText(beneficiary.getIfsc());
        }

        // Hidden from view, but its value is still posted as mobile_number with the transfer.
        remitterMobileLayout.setVisibility(View.GONE);

        // Opens the date picker on the date already entered, or on today's date when the field is
        // empty.
        birthDateInput.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            Date currentDate;
            if (InputUtils.textEquals(birthDateInput, "")) {
                currentDate = calendar.getTime();
            } else {
                try {
                    // The same dd/MM/yyyy pattern is parsed again before sending, so both places
                    // must use the same format.
                    SimpleDateFormat currentFormat = new SimpleDateFormat("dd/MM/yyyy");
                    currentDate = currentFormat.parse(birthDateInput.getText().toString().trim());
                } catch (ParseException e) {
                    currentDate = InputUtils.handleParseError(e);
                }
            }

            calendar.setTime(currentDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikMoneyTransfer.this, new DatePickerListener(TeldevikMoneyTransfer.this), year, month, dayOfMonth);
            InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        // Modes Mapping with Adapter
        ArrayList<String> modes = new ArrayList<String>();
        modes.add(getResources().getString(R.string.imps));
        modes.add(getResources().getString(R.string.neft));

        // The labels come from the same resources that getTransferMode compares against; changing
        // one side breaks the mapping.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TeldevikMoneyTransfer.this, R.layout.list_item_1, R.id.txt, modes);
        modeInput.setAdapter(adapter);
        modeInput.setOnClickListener(view -> modeInput.showDropDown());
        // Picking a mode discards the fetched charges and hides the transfer section, so the shown
        // charges always match the current mode.
        modeInput.setOnItemClickListener((parent, view, position, id) -> {
            viewChargesButton.setVisibility(View.VISIBLE);
            chargesLayout.setVisibility(View.GONE);
            transferLayout.setVisibility(View.GONE);
            amountText.setText("");
            chargesText.setText("");
        });

        // Any edit to the amount resets the screen in the same way, so charges must be fetched
        // again before Transfer is shown.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferLayout.setVisibility(View.GONE);
                amountText.setText("");
                chargesText.setText("");
            }
        });

        // Adds a click effect to both action buttons.
        ViewUtils.applyClickEffect(transferButton, viewChargesButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves like the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

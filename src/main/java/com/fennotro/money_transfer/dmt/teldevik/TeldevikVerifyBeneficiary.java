/*
 * Verifies a saved beneficiary's bank account. The beneficiary and the remitter mobile number come
 * from the launching intent, and the user adds birth date, address and pincode. onCreate pre-fills
 * the bank fields from the beneficiary and hides the remitter mobile field, whose text is still
 * sent. onVerifyClick validates, converts the birth date to yyyy-MM-dd and posts the beneficiary's
 * ids and bank details plus the device IP to the verify endpoint. On status "1", onResult shows a
 * non-cancelable dialog with the account holder name returned by the server, and its OK button
 * returns RESULT_OK and closes the activity.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.DeviceUtils;
import app.util.InputUtils;

/**
 * Keeps the beneficiary from the intent as the source of the ids and bank data sent to the server;
 * the name, bank, account and IFSC text fields only display them.
 */
public class TeldevikVerifyBeneficiary extends AppCompatActivity implements ApiResponseListener {

    public TextInputLayout remitterMobileLayout;
    public TextInputEditText beneficiaryNameInput, bankInput, accountNumberInput, ifscInput, birthDateInput, addressInput, pincodeInput, remitterMobileInput;
    public Button verifyButton;
    /**
     * Null until the intent supplies both extras; onVerifyClick refuses to proceed while it is
     * null.
     */
    public TeldevikBeneficiary beneficiary;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_verify_beneficiary);
        getSupportActionBar().setTitle(R.string.verify_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        remitterMobileLayout = (TextInputLayout) findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = (TextInputEditText) findViewById(R.id.txtRemitterMobile);
        beneficiaryNameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        bankInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryBank);
        accountNumberInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        ifscInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        birthDateInput = (TextInputEditText) findViewById(R.id.txtBirthDate);
        addressInput = (TextInputEditText) findViewById(R.id.txtAddress);
        pincodeInput = (TextInputEditText) findViewById(R.id.txtPincode);
        verifyButton = (Button) findViewById(R.id.btnVerify);

        Intent intent = getIntent();
        // Both extras are required; if either is missing, the fields stay blank and beneficiary
        // stays null.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String number = intent.getStringExtra("MobileNumber");
            remitterMobileInput.setText(number);
            // The Beneficiary extra must be a serialized TeldevikBeneficiary, or this cast throws.
            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameInput.setText(beneficiary.getName());
            bankInput.setText(beneficiary.getBankname());
            accountNumberInput.setText(beneficiary.getAccno());
            ifscInput.setText(beneficiary.getIfsc());
        }

        // Hidden regardless of the extras, but its text is still read into the mobile_number
        // parameter.
        remitterMobileLayout.setVisibility(View.GONE);

        // Opens the picker on the date already in the field, or on today when it is empty; the
        // zero-based Calendar month is the form the dialog expects.
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calendar = Calendar.getInstance();
                if(!InputUtils.textEquals(birthDateInput, "")) {

                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }

                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Writes the picked date back in the same format that is parsed above
                DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikVerifyBeneficiary.this, (datePicker, selectedYear, selectedMonth, selectedDay) -> {
                    Calendar selected = Calendar.getInstance();
                    // The picked year, month and day replace today's date, and the time of day is
                    // lost in the dd/MM/yyyy text, so 15 August 1985 becomes 15/08/1985.
                    selected.set(selectedYear, selectedMonth, selectedDay);
                    birthDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(selected.getTime()));
                }, year, month, day);
                InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(verifyButton);
    }

    /**
     * Called with the tapped View, the signature a layout onClick attribute uses. The checks run
     * as one else-if chain, so only the first problem is reported. Name, bank, account and IFSC
     * are not checked because they come from the beneficiary.
     */
    public void onVerifyClick(View v) {

        Boolean cancel = false;
        View focusView = null;

        if(beneficiary == null) {
            cancel = true;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_beneficiary));
        }
        else if (InputUtils.textEquals(birthDateInput, "")) {
            cancel = true;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
        }
        else if (InputUtils.textEquals(addressInput, "")) {
            cancel = true;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            focusView = addressInput;
            focusView.requestFocus();
        }
        else if (InputUtils.textEquals(pincodeInput, "")) {
            cancel = true;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = pincodeInput;
            focusView.requestFocus();
        }
        else if (InputUtils.getTextLength(pincodeInput) != 6) {
            cancel = true;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = pincodeInput;
            focusView.requestFocus();
        }

        // beneficiary is non-null past this point, because the first check would otherwise have
        // cancelled.
        if(!cancel) {

            HashMap<String, String> params = new HashMap<>();
            // The mobile number comes from the hidden field filled from the intent, while account,
            // bank id and name are taken from the beneficiary object rather than from the
            // on-screen text.
            InputUtils.putText(remitterMobileInput, params, "mobile_number");
            params.put("account_number", AppUtils.encode(beneficiary.getAccno()));
            params.put("bank_id", AppUtils.encode(beneficiary.getBankid()));
            params.put("bene_name", AppUtils.encode(beneficiary.getName()));
            InputUtils.putText(pincodeInput, params, "pincode");
            // The address is trimmed and encoded here directly rather than through
            // InputUtils.putText.
            params.put("address", AppUtils.encode(addressInput.getText().toString().trim()));

            // Converts dd/MM/yyyy to yyyy-MM-dd, so 15/08/1985 becomes 1985-08-15; a date that
            // fails to parse is sent as an empty dob instead of stopping the request.
            String dob = "";
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {
                dob = "";
            }

            params.put("dob", AppUtils.encode(dob));
            params.put("bene_id", AppUtils.encode(beneficiary.getBene_id()));
            params.put("ifsc", AppUtils.encode(beneficiary.getIfsc()));
            // The device's IP address, as DeviceUtils reports it, is sent with the request.
            params.put("ip", AppUtils.encode(DeviceUtils.getIpAddress(TeldevikVerifyBeneficiary.this)));

            // This activity is both context and listener, so the reply arrives in onResult.
            new ApiCall(TeldevikVerifyBeneficiary.this, TeldevikVerifyBeneficiary.this, ApiUrls.VERIFY_BENEFICIARY, params, this, true).send();
        }
    }

    /**
     * Does nothing for error results. Success needs status, message and name fields; a missing
     * field, or any other exception while building the dialog, is only printed.
     */
    @Override
    public final void onResult(String result, boolean isError) {

        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String rstatus = jsonObject.getString("status");
                final String message = jsonObject.getString("message");

                if (rstatus.equals("1")) {

                    // name is the account holder name returned by the verification, shown beside
                    // the bank, IFSC and account number still held in the form fields.
                    String name = jsonObject.getString("name");

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    // The dialog is not cancelable, so its OK button is the only way out, and that
                    // path always ends by returning a result.
                    alertDialogBuilder.setCancelable(false);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog_1, null);

                    TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
                    TextView tvAccountHolderName = (TextView) dialogView.findViewById(R.id.tvAccountHolderName);
                    TextView tvBank = (TextView) dialogView.findViewById(R.id.tvBank);
                    TextView tvIFSCCode = (TextView) dialogView.findViewById(R.id.tvIFSCCode);
                    TextView tvAccountNumber = (TextView) dialogView.findViewById(R.id.tvAccountNumber);
                    final Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);

                    tvAccountHolderName.setText(name);
                    tvMessage.setText(message);
                    tvBank.setText(bankInput.getText().toString().trim());
                    tvIFSCCode.setText(ifscInput.getText().toString().trim());
                    tvAccountNumber.setText(accountNumberInput.getText().toString().trim());

                    alertDialogBuilder.setView(dialogView);

                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    // OK dismisses the dialog and then returns RESULT_OK to the activity that
                    // started this one; the intent naming TeldevikBeneficiaries is only result
                    // data.
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            Intent intent = new Intent(TeldevikVerifyBeneficiary.this, TeldevikBeneficiaries.class);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                    ViewUtils.applyClickEffect(btnOK);
                }
                else {
                    // Any status other than "1" shows the server's message and leaves the form
                    // open for another try.
                    AppUtils.showMessage(this, message);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Up acts like Back, which finishes this activity before the superclass handling runs.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Collects a new beneficiary's details for the remitter whose mobile number arrives in the
 * MobileNumber extra, and registers them with the server. onCreate requests the bank list first,
 * and onResult fills the bank AutoCompleteTextView from that reply. onAddClick runs validate and,
 * if every field passes, posts the form to the add-beneficiary endpoint. The shared state field
 * tells onResult which of the two requests a reply answers, so it is set before each send. On a
 * reply status of 1 the activity returns RESULT_OK to its caller and finishes.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import picker.DateSetListener;


import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class TeldevikAddBeneficiary extends AppCompatActivity implements ApiResponseListener {

    public TextInputLayout mobileLayout;
    public TextInputEditText remitterMobile, beneficiaryName, accountNumber, ifscCode, birthDate, address, pincode;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    public TextView bankIdView;
    // Tracks which request the current response belongs to
    public Integer state = 0;
    /**
     * The two values state can take; onResult tells them apart by comparing with compareTo.
     */
    public final Integer stateLoadBanks = 1, stateAddBeneficiary = 2;

    /**
     * Replaced with a fresh list on each bank-list reply; validate checks the chosen bank id
     * against it, so no bank passes until that reply has been parsed.
     */
    public ArrayList<Bank> banks = new ArrayList<>();

    /**
     * Compared with compareTo results, where 0 means the two Integers are equal.
     */
    public static final int DEFAULT = 0;

    /**
     * Checks fields in form order and stops at the first failure, marking that field with an error
     * and focus; the birth date, filled only through the picker, gets a message instead. Returns
     * true only when every check passes.
     */
    private boolean validate() {
        Boolean result = false;
        if (InputUtils.textEquals(beneficiaryName, "")) {
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryName.requestFocus();
        } else if (InputUtils.textEquals(bankIdView, "")) {
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            bankInput.requestFocus();
        } else {
            String bank_id = InputUtils.getTextValue(bankIdView);

            Boolean isValidBank = false;
            // Visits every bank without breaking early; only the bank side is trimmed before the
            // id comparison.
            for (int i = 0; i < banks.size(); i++) {
                Bank bank = banks.get(i);

                if (bank.bankId.trim().equals(bank_id)) {
                    isValidBank = true;
                }
            }

            if (!isValidBank) {
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankInput.requestFocus();
            } else if (InputUtils.textEquals(accountNumber, "")) {
                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                accountNumber.requestFocus();
            } else if (InputUtils.textEquals(ifscCode, "")) {
                ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                ifscCode.requestFocus();
            } else if (InputUtils.getTextLength(ifscCode) < 11) {
                ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                ifscCode.requestFocus();
            } else if (InputUtils.textEquals(birthDate, "")) {
                Integer status_code = ResultCodes.ERROR;
                AppUtils.showMessage(TeldevikAddBeneficiary.this, getResources().getString(R.string.please_enter_birth_date));
            } else if (InputUtils.textEquals(address, "")) {
                address.setError(getResources().getString(R.string.please_enter_address));
                address.requestFocus();
            } else if (InputUtils.textEquals(pincode, "")) {
                pincode.setError(getResources().getString(R.string.please_enter_pincode));
                pincode.requestFocus();
            } else if (InputUtils.getTextLength(pincode) != 6) {
                pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                pincode.requestFocus();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Bound to the add button; nothing is sent when validate fails. The remitter mobile is read
     * from its hidden field, which onCreate filled from the intent.
     */
    public void onAddClick(View v) {
        if (validate()) {
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(remitterMobile, params, "mobile_number");
            InputUtils.putText(beneficiaryName, params, "bene_name");
            InputUtils.putText(bankIdView, params, "bank_id");
            InputUtils.putText(accountNumber, params, "account_number");
            // IFSC is trimmed and encoded directly here rather than through InputUtils.putText.
            params.put("ifsc", AppUtils.encode(ifscCode.getText().toString().trim()));

            String date = "";
            // Converts the field's dd/MM/yyyy text to yyyy-MM-dd, so 05/03/1990 becomes
            // 1990-03-05; if parsing fails, date keeps its initial value and the request is still
            // sent with it.
            try {
                Date dob = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                date = new SimpleDateFormat("yyyy-MM-dd").format(dob);
            } catch (Exception ignored) {
            }
            params.put("dob", AppUtils.encode(date));
            InputUtils.putText(address, params, "address");
            InputUtils.putText(pincode, params, "pincode");

            // Set before send so the reply is routed to the add-beneficiary branch of onResult.
            state = stateAddBeneficiary;
            ApiCall apiRequest = new ApiCall(TeldevikAddBeneficiary.this, TeldevikAddBeneficiary.this, ApiUrls.ADD_BENEFICIARY, params, TeldevikAddBeneficiary.this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Only a false isError is handled; a true isError is ignored.
        if (!isError) {
            // compareTo yields DEFAULT (0) only when state equals stateLoadBanks.
            if (state.compareTo(stateLoadBanks) == DEFAULT) {
                banks = new ArrayList<>();

                try {
                    // The bank reply is a bare JSON array of objects with BANKID and BANKNAME; a
                    // parse error keeps the banks read so far, and the adapter below is still
                    // installed.
                    JSONArray bankArray = new JSONArray(result);
                    for (int i = 0; i < bankArray.length(); i++) {
                        JSONObject object = bankArray.getJSONObject(i);
                        String bankId = object.getString("BANKID");
                        String bankName = object.getString("BANKNAME");
                        Bank bank = new Bank(bankId, bankName);
                        banks.add(bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter shows each Bank's toString, its name, in R.id.txt of list_item;
                // setThreshold(3) makes suggestions appear only after 3 typed characters.
                ArrayAdapter<Bank> adapter = new ArrayAdapter<>(TeldevikAddBeneficiary.this, R.layout.list_item, R.id.txt, banks);
                bankInput.setAdapter(adapter);
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new TeldevikAddBeneficiaryItemListener(this));
            } else if (state.compareTo(stateAddBeneficiary) == DEFAULT) {
                try {
                    JSONObject object = new JSONObject(result);
                    String msgStatus = object.getString("status");
                    String message = object.getString("message");

                    // Status 1 means success; any other value keeps the form open and only shows
                    // the server message.
                    if (msgStatus.equals("1")) {
                        Integer status_code = ResultCodes.SUCCESS;
                        AppUtils.showMessage(TeldevikAddBeneficiary.this, message);
                        // RESULT_OK makes TeldevikBeneficiaries reload its list in
                        // onActivityResult for request code 1111.
                        setResult(RESULT_OK, new Intent(TeldevikAddBeneficiary.this, TeldevikBeneficiaries.class));
                        finish();
                    } else {
                        Integer status_code = ResultCodes.ERROR;
                        AppUtils.showMessage(TeldevikAddBeneficiary.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobile = findViewById(R.id.txtRemitterMobile);
        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        accountNumber = findViewById(R.id.txtAccountNumber);
        ifscCode = findViewById(R.id.txtIFSCCode);
        birthDate = findViewById(R.id.txtBirthDate);
        address = findViewById(R.id.txtAddress);
        pincode = findViewById(R.id.txtPincode);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);

        // Forces upper case and caps input at 11 characters, which validate then requires exactly.
        ifscCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            remitterMobile.setText(mobileNumber);
        }
        // The mobile field is hidden, but its text is still sent as mobile_number by onAddClick.
        mobileLayout.setVisibility(View.GONE);

        // Opens the date picker at the date already in the field, or at today when the field is
        // empty; Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        birthDate.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            if (!InputUtils.textEquals(birthDate, "")) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                c.setTime(date);
            }
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikAddBeneficiary.this, new DateSetListener(this), year, month, day);
            InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        ViewUtils.applyClickEffect(addButton);

        // The bank list is requested with empty params; state is set first so the reply lands in
        // the bank branch of onResult.
        state = stateLoadBanks;
        ApiCall apiRequest = new ApiCall(TeldevikAddBeneficiary.this, TeldevikAddBeneficiary.this, ApiUrls.BANK_LIST, new HashMap<>(), TeldevikAddBeneficiary.this, true);
        apiRequest.send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One bank from the list reply; toString returns the name, so the ArrayAdapter displays and
     * filters by it.
     */
    public static final class Bank {
        public String bankId;
        public String bankName;

        public Bank(String bankId, String bankName) {
            this.bankId = bankId;
            this.bankName = bankName;
        }

        @Override
        public final String toString() {
            return bankName;
        }
    }
}

/*
 * Collects a new payee's name, bank, IFSC code and account number for the mobile number given in
 * the MobileNumber extra, and posts them to the add-beneficiary API. onCreate requests the bank
 * list, and onBanksLoaded turns the loaded banks into suggestions for the bank field. onAddClick
 * checks the fields against that list and sends the form, and onResult reads the reply. When the
 * server asks for an OTP, the verification screen opens with request code 100, and
 * onActivityResult closes this screen once it reports success; otherwise this screen closes with
 * RESULT_OK at once.
 */
package com.fennotro.money_transfer.dmt.go_processing;


import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ViewUtils;


import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import core.AddBeneficiaryCallback;

import org.json.JSONObject;
import app.bank.BankItem;
import app.core.ApiCall;
import app.util.InputUtils;
import app.requests.BankListRequest;
import android.widget.ArrayAdapter;

public class GPAddBeneficiary extends AppCompatActivity implements AddBeneficiaryCallback, ApiResponseListener {

    /**
     * Views bound in onCreate; onAddClick treats a bankIdView text of "0" as no bank chosen, and
     * bankCodeField is only checked for being blank before it is posted.
     */
    public TextInputEditText beneficiaryNameField, ifscField, accountNumberField, bankCodeField;
    public AutoCompleteTextView bankNameField;
    public Button addButton;
    public TextView bankIdView;
    public String mobileNumber;

    /**
     * Banks from the last bank-list load; onBanksLoaded must set it before onAddClick gets past
     * the name and bank checks.
     */
    public ArrayList<BankItem> bankList;

    /**
     * Checks the fields in order (name, bank, IFSC, account number) and stops at the first
     * failure, which gets an error message and focus, and nothing is sent. Only when every check
     * passes is the form posted to the add-beneficiary endpoint.
     */
    public void onAddClick(View v) {
        Boolean cancel = false;
        View focusView = null;
        if (InputUtils.textEquals(beneficiaryNameField, "")) {
            cancel = true;
            beneficiaryNameField.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameField;
        } else if (InputUtils.textEquals(bankIdView, "0") || InputUtils.textEquals(bankNameField, "")) {
            cancel = true;
            bankNameField.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            focusView = bankNameField;
        } else {
            String bankID = InputUtils.getTextValue(bankIdView);
            String selectedBankName = InputUtils.getTextValue(bankNameField);
            ArrayList<BankItem> bankItems = bankList;

            // The typed bank name is not enough: a bank counts as chosen only if some list entry
            // has both that trimmed name and the id held in bankIdView, so editing the text after
            // picking a suggestion fails here. A blank bank code fails the same check.
            Boolean isBankValidate = false;
            for (int i = 0; i < bankItems.size(); i++) {
                BankItem bankItem = bankItems.get(i);

                String bankName = bankItem.bankName.trim();

                if (bankName.equals(selectedBankName) && bankItem.bankId.equals(bankID)) {
                    isBankValidate = true;
                }
            }

            if (!isBankValidate || InputUtils.textEquals(bankCodeField, "")) {
                cancel = true;
                bankNameField.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                focusView = bankNameField;
            } else if (InputUtils.textEquals(ifscField, "")) {
                cancel = true;
                ifscField.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscField;
            } else if (InputUtils.getTextLength(ifscField) < 11) {
                cancel = true;
                ifscField.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscField;
            } else if (InputUtils.textEquals(accountNumberField, "")) {
                cancel = true;
                accountNumberField.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumberField;
            }
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encode(mobileNumber));
            InputUtils.putText(accountNumberField, postData, "account_number");
            InputUtils.putText(ifscField, postData, "ifsc");
            InputUtils.putText(bankCodeField, postData, "bank");
            postData.put("bene_name", AppUtils.encode(beneficiaryNameField.getText().toString().trim()));
            new ApiCall(this, this, ApiUrls.ADD_BENEFICIARY, postData, this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Error results and any status other than SUCCESS or FAILURE are dropped without feedback;
        // a missing JSON key throws and is only logged.
        if (!isError) {
            try {
                JSONObject jObject = new JSONObject(result);
                String status = jObject.getString("status");
                String message = jObject.getString("message");
                if (status.equals(ResponseCode.SUCCESS.toString())) {
                    String otpStatus = jObject.getString("otp_status");
                    String remarks = jObject.getString("remarks");
                    AppUtils.showToast(GPAddBeneficiary.this, remarks);
                    // An otp_status of "1" means an OTP step is needed, so the server's trans_id
                    // goes to the verification screen with the mobile number, and its outcome
                    // returns to onActivityResult under request code 100. Any other value finishes
                    // here as a completed add.
                    if (otpStatus.equals("1")) {
                        String transactionID = jObject.getString("trans_id");
                        Intent nextScreen = new Intent(GPAddBeneficiary.this, GPAddBeneficiaryVerificationCode.class);
                        nextScreen.putExtra("MobileNumber", mobileNumber);
                        nextScreen.putExtra("TransactionID", transactionID);
                        startActivityForResult(nextScreen, 100);
                    } else {
                        // RESULT_OK tells the calling screen the beneficiary was added; the intent
                        // only carries the result.
                        setResult(RESULT_OK, new Intent(GPAddBeneficiary.this, GPBeneficiaries.class));
                        finish();
                    }
                } else if (status.equals(ResponseCode.FAILURE.toString())) {
                    AppUtils.showToast(GPAddBeneficiary.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the OTP screen closes this one; a cancelled OTP step
        // leaves the form open for another try.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent(GPAddBeneficiary.this, GPBeneficiaries.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        ifscField = findViewById(R.id.txtIFSCCode);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        bankNameField = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        TextView ifscRequiredView = findViewById(R.id.tvIFSCRequired);
        bankCodeField = findViewById(R.id.txtBankCode);

        // Upper-cases the IFSC as it is typed and stops input past 11 characters, which the length
        // check in onAddClick relies on.
        ifscField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});
        // The bank list is fetched as soon as the screen opens, with a BankListRequest in the slot
        // where onAddClick passes this activity.
        new ApiCall(this, this, ApiUrls.GET_BANK_LIST, new HashMap<>(), new BankListRequest(this, this, this), Boolean.TRUE).send();

        // Getting Intent Data
        Intent intent = getIntent();
        // mobileNumber stays null when the extra is missing.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }
        ViewUtils.applyClickEffect(addButton);
    }

    /**
     * Offers the loaded banks as suggestions; picking one fills the bank id and bank code.
     */
    @Override
    public void onBanksLoaded(ArrayList<BankItem> banks) {
        bankList = banks;
        bankNameField.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks));
        bankNameField.setOnItemClickListener(new GPAddBeneficiaryItemClickListener(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow like the back button, so the screen closes without setting
        // RESULT_OK.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

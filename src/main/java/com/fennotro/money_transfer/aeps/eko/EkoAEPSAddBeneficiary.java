/*
 * Lets the user add an AEPS beneficiary by entering a name, bank, IFSC code and account number,
 * then posts them to the server. onCreate binds the views, limits the IFSC field and starts the
 * bank list request. showBanks, the BankListView callback, stores that list and wires the bank
 * autocomplete so that picking a bank fills the hidden bank id and the IFSC code. onAddClick
 * validates the fields in a fixed order and sends the add request with this activity as listener.
 * onResult reports the reply and, on success, returns RESULT_OK to the calling screen.
 */
package com.fennotro.money_transfer.aeps.eko;


import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.CheckoutResponseHandler;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.bank.BankListView;

import org.json.JSONObject;
import app.bank.BankItem;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class EkoAEPSAddBeneficiary extends AppCompatActivity implements BankListView, ApiResponseListener {

    public TextInputEditText beneficiaryNameInput, ifscCodeInput, accountNumberInput;
    public AutoCompleteTextView bankNameInput;
    public Button addButton;
    public TextView bankIdInput;
    /**
     * Despite its name, this holds the bank list set in showBanks. onAddClick checks
     * the chosen bank id against it, so until the list arrives every bank is rejected.
     */
    public ArrayList<BankItem> beneficiaries = new ArrayList<>();

    /**
     * Replies flagged with hasError are ignored here. A body without "status" or "message" throws
     * inside the try, so the failure is only printed and no message appears. Status "1" is
     * success; any other value shows the server message and keeps the form open so the user can
     * retry.
     */
    @Override
    public void onResult(String response, boolean hasError) {
        if (!hasError) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String message = json.getString("message");
                if (status.equals("1")) {
                    AppUtils.showMessage(this, message);

                    // The result intent carries no extras, so the caller can act only on the
                    // RESULT_OK code.
                    Intent intent = new Intent(EkoAEPSAddBeneficiary.this, AEPSBeneficiaries.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppUtils.showMessage(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run one at a time in this order: name, bank, bank id in the fetched list, IFSC
     * present, IFSC length, account number. Only the first failing field gets an error and focus;
     * the fields after it are not checked until the next tap.
     */
    public void onAddClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if (InputUtils.textEquals(beneficiaryNameInput, "")) {
            cancel = true;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameInput;
        } else if (InputUtils.textEquals(bankIdInput, "0") || InputUtils.textEquals(bankNameInput, "")) {
            cancel = true;
            bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankNameInput;
        } else {
            String bankId = InputUtils.getTextValue(bankIdInput);
            ArrayList<BankItem> banks = beneficiaries;
            Boolean flag = false;
            // Only the id is compared, not the typed bank name, and each list entry's id is
            // trimmed before the comparison.
            for (int i = 0; i < banks.size(); i++) {
                if (banks.get(i).bankId.trim().equals(bankId)) {
                    flag = true;
                }
            }

            if (!flag) {
                cancel = true;
                bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = bankNameInput;
            } else {
                if (InputUtils.textEquals(ifscCodeInput, "")) {
                    cancel = true;
                    ifscCodeInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    focusView = ifscCodeInput;
                } else {
                    // The input filter stops the IFSC at 11 characters, so this check means a
                    // valid code has exactly 11; a 10-character code is rejected here.
                    if (InputUtils.getTextLength(ifscCodeInput) < 11) {
                        cancel = true;
                        ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                        focusView = ifscCodeInput;
                    } else {
                        if (InputUtils.textEquals(accountNumberInput, "")) {
                            cancel = true;
                            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                            focusView = accountNumberInput;
                        }
                    }
                }
            }
        }

        if (cancel) {
            // Every branch that sets cancel also sets focusView, so it is never null here.
            focusView.requestFocus();
        } else {
            HashMap<String, String> postData = new HashMap<>();
            InputUtils.putText(bankIdInput, postData, "BankID");
            InputUtils.putText(accountNumberInput, postData, "account_number");
            InputUtils.putText(beneficiaryNameInput, postData, "bene_name");
            // The IFSC is trimmed and encoded by hand, while the other three fields go through
            // InputUtils.putText.
            postData.put("ifsc", AppUtils.encode(ifscCodeInput.getText().toString().trim()));

            // The reply comes back to onResult in this activity.
            ApiCall apiCall = new ApiCall(EkoAEPSAddBeneficiary.this, EkoAEPSAddBeneficiary.this, ApiUrls.ADD_AEPS_BENEFICIARY, postData, this, true);
            apiCall.send();
        }
    }

    @Override
    public void onCreate(Bundle transactionData) {
        super.onCreate(transactionData);

        setContentView(R.layout.activity_eko_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankNameInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdInput = findViewById(R.id.txtBankID);

        // Max length 11 and set to all caps
        InputFilter[] filters = {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)};
        // The 11-character limit matches the length check in onAddClick, and AllCaps makes
        // lowercase input reach the server in upper case.
        ifscCodeInput.setFilters(filters);

        HashMap<String, String> postData = new HashMap<>();
        // The bank list is requested as soon as the screen opens; until it reaches showBanks,
        // onAddClick rejects every bank as invalid.
        CheckoutResponseHandler apiCall = new CheckoutResponseHandler(this, this, ApiUrls.AEPS_BANK_LIST, postData, this, true, 4);
        apiCall.execute();

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void showBanks(ArrayList<BankItem> arrayList) {
        beneficiaries = arrayList;
        ArrayAdapter<BankItem> adapter = new ArrayAdapter<BankItem>(this, R.layout.list_item, R.id.txt, arrayList);

        bankNameInput.setAdapter(adapter);
        bankNameInput.setThreshold(3);
        bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter rather than from arrayList because after
                // filtering the click position indexes the filtered suggestions, not the full
                // list. Picking a bank overwrites any IFSC the user typed earlier.
                BankItem selected = (BankItem) bankNameInput.getAdapter().getItem(position);
                bankIdInput.setText(selected.bankId);
                ifscCodeInput.setText(selected.ifsc);
            }
        });
    }
}

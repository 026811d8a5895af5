/*
 * Collects a new AEPS beneficiary's name, bank, IFSC code and account number and submits them to
 * the server. On creation it requests the bank list, whose entries feed the bank field's
 * suggestions; the add handler validates the form and then sends the add request. Both requests
 * reply through the one onResult callback, so pendingRequest records which request was sent last
 * and decides how the reply is parsed. A successful add returns RESULT_OK to the caller and closes
 * the screen.
 */
package com.fennotro.money_transfer.aeps.teldevik;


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

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
import com.fennotro.shreerecharge.R;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import listener.BankItemClickListener;

public class TeldevikAEPSAddBeneficiary extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText beneficiaryNameField, ifscField, accountNumberField;
    public AutoCompleteTextView bankNameField;
    public Button addButton;
    public TextView bankIdView;
    /**
     * Banks parsed from the last bank-list reply; both the suggestion adapter and the bank check
     * in onAddClick read it.
     */
    public ArrayList<TeldevikAddBeneficiary.Bank> banks = new ArrayList<>();

    /**
     * Set to bankListRequest or addBeneficiaryRequest just before each send so onResult knows how
     * to parse the reply; the Integer values are compared with compareTo rather than by reference.
     */
    public Integer pendingRequest = 0;
    public final Integer bankListRequest = 1, addBeneficiaryRequest = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        ifscField = findViewById(R.id.txtIFSCCode);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        bankNameField = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);

        // Typed IFSC letters become upper case and input stops at 11 characters, so typing
        // abcd0123456 shows ABCD0123456; onAddClick then rejects anything shorter than 11.
        ifscField.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        // Must be set before send so the bank-list reply is routed to the bank parsing branch of
        // onResult.
        pendingRequest = bankListRequest;
        new ApiCall(this, this, ApiUrls.TELDEVIK_AEPS_BANK_LIST, new HashMap<>(),
                this, true).send();

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Replies are handled only when isError is false; a true isError is ignored.
        if (!isError) {
            if (pendingRequest.compareTo(bankListRequest) == 0) {
                // A fresh list replaces the old one; if parsing throws partway, the banks read
                // before the failure stay and still reach the adapter below, and a reply that is
                // not a JSON array yields an empty list.
                banks = new ArrayList<>();
                TeldevikAddBeneficiary.Bank obj_Bank;
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String BANKID = jsonObject.getString("BANKID");
                        String BANKNAME = jsonObject.getString("BANKNAME");
                        obj_Bank = new TeldevikAddBeneficiary.Bank(BANKID, BANKNAME);
                        banks.add(obj_Bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each suggestion row uses the list_item layout, with its txt view showing the
                // Bank's toString().
                ArrayAdapter<TeldevikAddBeneficiary.Bank> bank_adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                bankNameField.setAdapter(bank_adapter);
                // Suggestions appear only once three characters have been typed.
                bankNameField.setThreshold(3);
                bankNameField.setOnItemClickListener(new BankItemClickListener(this));
            } else if (pendingRequest.compareTo(addBeneficiaryRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String Status = jsonObject.getString("status");
                    String Message = jsonObject.getString("message");
                    // Status "1" means the beneficiary was added: the message is shown, RESULT_OK
                    // goes back so the list screen reloads, and this screen closes; any other
                    // status shows the message and keeps the form open.
                    if (Status.equals("1")) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(this, Message);
                        setResult(RESULT_OK, new Intent(this, TeldevikAEPSBeneficiaries.class));
                        finish();
                    } else {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(this, Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that is not JSON or lacks status or message shows a generic failure
                    // message instead.
                    AppUtils.showMessage(this, getResources().getString(R.string.unable_to_execute_request));
                }
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem, marking that field with
     * an error and focusing it; only when every check passes is the add request sent.
     */
    public void onAddClick(View view) {

        boolean cancel = false;
        View focusView = null;

        if (InputUtils.textEquals(beneficiaryNameField, "")) {
            beneficiaryNameField.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameField;
            cancel = true;
        } else if (InputUtils.textEquals(bankIdView, "0") || InputUtils.textEquals(bankNameField, "")) {
            // no bank picked from the suggestion list
            bankNameField.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankNameField;
            cancel = true;
        } else {
            // The selected bank id must match one of the loaded banks, comparing each bank's
            // trimmed id with the untrimmed view text; a list id of " 12" matches a view showing
            // "12".
            String Selected_bankId = InputUtils.getTextValue(bankIdView);
            ArrayList<TeldevikAddBeneficiary.Bank> bank_name = banks;
            Boolean exist_bank = false;
            for (int i = 0; i < bank_name.size(); i++) {
                if (bank_name.get(i).bankId.trim().equals(Selected_bankId)) {
                    exist_bank = true;
                }
            }
            if (!exist_bank) {
                bankNameField.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = bankNameField;
                cancel = true;
            } else if (InputUtils.textEquals(ifscField, "")) {
                ifscField.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscField;
                cancel = true;
            } else if (InputUtils.getTextLength(ifscField) < 11) {
                ifscField.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscField;
                cancel = true;
            } else if (InputUtils.textEquals(accountNumberField, "")) {
                accountNumberField.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumberField;
                cancel = true;
            }
        }
        if (!cancel) {
            HashMap<String, String> addParams = new HashMap<>();
            // Keys bank_id, account_number, ifsc and bene_name are the parameter names the add
            // endpoint receives.
            InputUtils.putText(bankIdView, addParams, "bank_id");
            InputUtils.putText(accountNumberField, addParams, "account_number");
            InputUtils.putText(ifscField, addParams, "ifsc");
            InputUtils.putText(beneficiaryNameField, addParams, "bene_name");

            // Set before sending so the reply goes to the add-beneficiary branch of onResult.
            pendingRequest = addBeneficiaryRequest;
            new ApiCall(this, this, ApiUrls.TELDEVIK_AEPS_ADD_BENEFICIARY, addParams,
                    this, true).send();
        } else {
            // focusView is non-null here because every branch that sets cancel also sets it.
            focusView.requestFocus();
        }

    }

    /**
     * Up navigation behaves like the back button before the default handling runs.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Collects a bank account's details in a form and posts them to the add-bank endpoint; the form
 * starts blank for a new account or is prefilled from a CustomerBank extra when editing. Creation
 * requests the bank list through ResponseHandler. onLoaded, the RelationListCallback hook, stores
 * that list and wires the bank-name suggestions so that a pick copies its key into bankIdView.
 * onAddClick validates the fields in a fixed order, builds the parameter map, marks the save as
 * pending through currentRequestCode and sends it. onResult reacts only to that save, and on
 * success finishes with RESULT_OK.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.RelationListCallback;
import app.core.ResponseCode;
import app.core.ResponseHandler;
import app.core.SelectableItem;
import app.core.TransactionTypeCodes;
import app.core.ViewUtils;


import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.CustomerBank;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.FundRequest;

import java.util.ArrayList;
import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import java.util.List;

public class AddBank extends AppCompatActivity implements ApiResponseListener,RelationListCallback {

    /**
     * Holds the chosen bank's key, set from a suggestion pick or from the edited record.
     * onAddClick treats the text "0" as no bank chosen and puts this text under bank_id.
     */
    public TextView bankIdView;
    public AutoCompleteTextView bankNameInput,accountTypeInput;
    public TextInputEditText accountHolderInput, accountNumberInput, ifscInput, branchInput, mobileInput;
    public Button addButton;
    /**
     * Set from intent extras in onCreate. isFundRequest and isOfflineTransfer only pick the result
     * intent's target, while isEdit also switches the button label, the messages and the id
     * parameter.
     */
    public Boolean isOfflineTransfer = false,isFundRequest = false, isEdit = false;
    /**
     * Server id of the record being edited; it is sent as id only in edit mode.
     */
    public String bankRecordId = "";

    /**
     * Replaced wholesale by onLoaded; onAddClick checks the picked id and the typed name against
     * it.
     */
    public ArrayList<SelectableItem> banks = new ArrayList<>();

    /**
     * Stays 0 until onAddClick sets it to SAVE_REQUEST_CODE just before sending, and onResult
     * ignores every reply while it differs.
     */
    public Integer currentRequestCode = 0;
    public final Integer SAVE_REQUEST_CODE = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);

        getSupportActionBar().setTitle(R.string.add_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankIdView = findViewById(R.id.txtBankID);
        bankNameInput = findViewById(R.id.txtBank);
        accountHolderInput = findViewById(R.id.txtAccountHolderName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        branchInput = findViewById(R.id.txtBranch);
        mobileInput = findViewById(R.id.txtMobileNumber);
        accountTypeInput = findViewById(R.id.txtAccountType);
        addButton = findViewById(R.id.btnAdd);

        // Opens the list on a tap; with AccountTypeAdapter's non-narrowing filter, both types are
        // offered whatever the field holds.
        accountTypeInput.setOnClickListener(v->{
            accountTypeInput.showDropDown();
        });

        // Forces upper case and caps input at 11 characters; onAddClick separately rejects any
        // other length.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(11)});

        // These same resource strings are compared in onAddClick to pick the ac_type code, so the
        // display text and the code stay in step.
        ArrayList<String> accountTypeList = new ArrayList<>();
        accountTypeList.add(getResources().getString(R.string.saving));
        accountTypeList.add(getResources().getString(R.string.current));

        AccountTypeAdapter accountTypeAdapter = new AccountTypeAdapter(this,accountTypeList);
        accountTypeInput.setAdapter(accountTypeAdapter);

        // Attached before the edit prefill below, so a prefilled number is checked as soon as it
        // is set.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change; on failure the error is set and focus is pulled back to
                // this field.
                if (!InputUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The else-if chain means at most one mode applies. isFundRequest wins, edit needs both
        // the isEdit and Bank extras, and isOfflineTransfer is read only when neither matches.
        Intent intent = getIntent();
        if (intent.hasExtra("isFundRequest")){
            isFundRequest = intent.getBooleanExtra("isFundRequest",false);
        }else if (intent.hasExtra("isEdit") && intent.hasExtra("Bank")){
            isEdit = intent.getBooleanExtra("isEdit",false);
            CustomerBank customerBank = (CustomerBank)intent.getSerializableExtra("Bank");
            bankRecordId = customerBank.getId();
            bankIdView.setText(customerBank.getBank_id());
            bankNameInput.setText(customerBank.getBank_name());
            accountHolderInput.setText(customerBank.getAc_holder_name());
            accountNumberInput.setText(customerBank.getAc_number());
            ifscInput.setText(customerBank.getIfsc());
            branchInput.setText(customerBank.getBranch());
            mobileInput.setText(customerBank.getMobile_number());
            // ac_type holds a numeric code as text: CREDIT shows as saving and DEBIT as current.
            // Any other code leaves the field empty, which onAddClick then rejects.
            if (customerBank.getAc_type().equals(TransactionTypeCodes.CREDIT.toString())){
                accountTypeInput.setText(R.string.saving);
            }else if (customerBank.getAc_type().equals(TransactionTypeCodes.DEBIT.toString())){
                accountTypeInput.setText(R.string.current);
            }
            addButton.setText(R.string.update);
        }else if (intent.hasExtra("isOfflineTransfer")){
            isOfflineTransfer = intent.getBooleanExtra("isOfflineTransfer", false);
        }

        // The bank list is fetched with no parameters on every creation, edits included.
        HashMap<String,String> bankMasterParam = new HashMap<>();
        new ResponseHandler(this, this, ApiUrls.BANK_LIST,
                bankMasterParam, this, true,0).execute();

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onAddClick(View view) {

        Boolean cancel = false;
        View focusView = null;

        if (InputUtils.textEquals(bankIdView,"0")) {
            bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            cancel = true;
            focusView = bankNameInput;
        } else {
            // Reached only when an id other than "0" is present; it checks that id and the typed
            // name together against the loaded banks.
            if (!SelectableItem.containsItem(InputUtils.getTextValue(bankIdView),
                    InputUtils.getTextValue(bankNameInput), banks)) {
                bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                cancel = true;
                focusView = bankNameInput;
            }else {
                // An else-if chain, so only the first failing field is flagged, and the order here
                // decides which error the user sees.
                if (InputUtils.textEquals(accountHolderInput, "")) {
                    accountHolderInput.setError(getResources().getString(R.string.please_enter_account_holder_name));
                    cancel = true;
                    focusView = accountHolderInput;
                }
                else if (InputUtils.textEquals(accountNumberInput, "")) {
                    accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                    cancel = true;
                    focusView = accountNumberInput;
                }else if (InputUtils.textEquals(accountTypeInput, "")) {
                    cancel = true;
                    AppUtils.showMessage(this,getResources().getString(R.string.please_select_account_type));
                }else if (InputUtils.textEquals(ifscInput, "")) {
                    ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    cancel = true;
                    focusView = ifscInput;
                }else if (InputUtils.getTextLength(ifscInput) != 11) {
                    ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                    cancel = true;
                    focusView = ifscInput;
                }else if (InputUtils.textEquals(branchInput, "")) {
                    branchInput.setError(getResources().getString(R.string.please_enter_branch));
                    cancel = true;
                    focusView = branchInput;
                }else if (InputUtils.textEquals(mobileInput, "")) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
                    cancel = true;
                    focusView = mobileInput;
                }else if (InputUtils.getTextLength(mobileInput) != 10 || !InputUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                    cancel = true;
                    focusView = mobileInput;
                }
            }
        }

        if (cancel) {
            // the account type check shows a message instead of focusing a field
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            HashMap<String, String> bankDetails = new HashMap<>();
            InputUtils.putText(bankIdView,bankDetails,"bank_id");
            InputUtils.putText(accountHolderInput, bankDetails, "ac_holder_name");
            InputUtils.putText(accountNumberInput, bankDetails, "account_number");

            // Text matching neither resource string, which is possible since the field accepts
            // typing, leaves 0, and 0 is what gets sent.
            Integer account_type_code = 0;
            if (InputUtils.getTextValue(accountTypeInput).equals(getResources().getString(R.string.saving))){
                account_type_code = TransactionTypeCodes.CREDIT;
            }else if (InputUtils.getTextValue(accountTypeInput).equals(getResources().getString(R.string.current))){
                account_type_code = TransactionTypeCodes.DEBIT;
            }
            bankDetails.put("ac_type", AppUtils.encode(String.valueOf(account_type_code)));

            InputUtils.putText(ifscInput, bankDetails, "ifsc");
            InputUtils.putText(branchInput, bankDetails, "branch");
            InputUtils.putText(mobileInput, bankDetails, "mobile_number");

            // Only an edit carries id, taken from the record passed in; an add sends none.
            if (isEdit){
                bankDetails.put("id", AppUtils.encode(bankRecordId));
            }

            // Set before sending so that onResult can tell this reply is the save.
            currentRequestCode = SAVE_REQUEST_CODE;
            new ApiCall(this, this, ApiUrls.ADD_BANK,
                    bankDetails, this, true).send();
        }
    }

    @Override
    public final void onLoaded(ArrayList<SelectableItem> availableBanks) {
        banks = availableBanks;
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
        bankNameInput.setAdapter(adapter);
        // Suggestions appear only after three typed characters.
        bankNameInput.setThreshold(3);
        bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's current filtered list, so the item is read from
                // the adapter rather than from banks, whose order differs once filtered.
                SelectableItem item = (SelectableItem) bankNameInput.getAdapter().getItem(i);
                bankIdView.setText(item.key);
            }
        });
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError && currentRequestCode.compareTo(SAVE_REQUEST_CODE) == 0) {
            if (result.equals(ResponseCode.SUCCESS.toString())) {

                if (isEdit){
                    AppUtils.showMessage(this,getResources().getString(R.string.bank_updated_successfully));
                }else {
                    AppUtils.showMessage(this,getResources().getString(R.string.bank_added_successfully));
                }

                Intent intent;
                // The intent only carries RESULT_OK back to the launching screen and is never
                // started. A fund request beats an offline transfer, and CustomerBanks is the
                // fallback.
                if (isFundRequest) {
                    intent = new Intent(this, FundRequest.class);
                } else if (isOfflineTransfer) {
                    intent = new Intent(this, EkoOfflineBankTransfer.class);
                } else {
                    intent = new Intent(this, CustomerBanks.class);
                }
                setResult(RESULT_OK, intent);
                finish();

            } else if (result.equals(ResponseCode.FAILURE.toString())) {
                if (isEdit){
                    AppUtils.showMessage(this, getResources().getString(R.string.failed_to_update_bank));
                }else {
                    AppUtils.showMessage(this, getResources().getString(R.string.failed_to_add_bank));
                }
            }
        }
    }
}

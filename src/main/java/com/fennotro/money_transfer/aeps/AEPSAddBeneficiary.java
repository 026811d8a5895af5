/*
 * Lets the user add a new AEPS beneficiary or edit an existing one, and sends the form to the add
 * or update endpoint. onCreate requests the bank list and, when opened for editing, fills the form
 * from the passed beneficiary. The bank list arrives in onLoaded and becomes the bank field's
 * autocomplete suggestions. onAddClick checks the fields in a fixed order and accepts only a bank
 * whose name matches a loaded suggestion, so a save can pass only after the list has loaded.
 * actionType records which request is pending so that onResult can route the reply, and a
 * successful save returns RESULT_OK so the calling list reloads.
 */
package com.fennotro.money_transfer.aeps;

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
import app.core.AppUtils;
import app.core.RelationListCallback;
import app.core.ResponseHandler;
import app.core.ResultCodes;
import app.core.SelectableItem;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.util.InputUtils;

public class AEPSAddBeneficiary extends AppCompatActivity implements ApiResponseListener, RelationListCallback {

    public TextInputEditText accountNumberInput, nameInput, ifscInput;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    public TextView bankIdView;

    /**
     * Starts at 0, which matches neither action constant. It is set to ACTION_ADD_BENEFICIARY just
     * before the save call, and onResult uses it to decide how to read a reply.
     */
    public Integer actionType = 0;
    public final Integer ACTION_FETCH_BANKS = 1;
    public final Integer ACTION_ADD_BENEFICIARY = 2;

    /**
     * Filled by onLoaded. The bank check in onAddClick compares the typed bank name with this
     * list, so while it is empty every bank entry is rejected as invalid.
     */
    public ArrayList<SelectableItem> bankList = new ArrayList<>();
    public AEPSBeneficiary beneficiary;
    /**
     * Only true when the launching intent sets isUpdate. It switches the title and button text,
     * adds the id parameter, picks the update URL and chooses which success or failure message
     * onResult shows.
     */
    public Boolean isUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_add_beneficiary);

        // Display AppBar
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        nameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);

        // AllCaps upper-cases typed IFSC characters, and LengthFilter stops input at 11
        // characters. Together with the length check in onAddClick (at least 11), a valid IFSC
        // must be exactly 11 characters.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The bank list is delivered through onLoaded
        HashMap<String, String> params = new HashMap<>();
        // This request goes through ResponseHandler rather than ApiCall, and its bank list is
        // delivered to onLoaded. The actionType field is left at 0 here.
        ResponseHandler handler = new ResponseHandler(this, this, ApiUrls.BANK_LIST, params, this, true, 0);
        handler.execute();

        ViewUtils.applyClickEffect(addButton);

        // Get Intent
        Intent intent = getIntent();
        // Both extras must be present before anything is prefilled. The edit path in
        // AEPSBeneficiaries sends both, while the add button sends neither, so beneficiary stays
        // null on a new add.
        if(intent.hasExtra("Beneficiary") && intent.hasExtra("isUpdate")) {
            // Get Beneficiary
            beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            isUpdate = intent.getBooleanExtra("isUpdate", false);

            nameInput.setText(beneficiary.getBeneficiary_name());
            ifscInput.setText(beneficiary.getIfsc_code());
            accountNumberInput.setText(beneficiary.getAccount_number());
            bankInput.setText(beneficiary.getBank_name());
            bankIdView.setText(beneficiary.getBank_id());

            // The form is prefilled whenever both extras exist, but only a true isUpdate turns the
            // screen into edit mode.
            if(isUpdate) {
                getSupportActionBar().setTitle(R.string.edit_beneficiary);
                addButton.setText(R.string.update);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Runs the checks in order: name, bank present, bank in the list, IFSC present, IFSC length,
     * then account number. The first failing check sets its error, moves focus to that field and
     * stops the chain, so at most one error is shown per tap. The request is sent only when every
     * check passes.
     */
    public void onAddClick(View view) {
        Boolean isValid = false;
        View focusView = null;

        // Check for a valid beneficiary name.
        if (InputUtils.textEquals(nameInput, "")) {
            nameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = nameInput;
            focusView.requestFocus();
            isValid = false;
        } else {
            // Check for a bank name
            if (InputUtils.textEquals(bankInput, "")) {
                bankInput.setError(getResources().getString(R.string.please_enter_bank));
                focusView = bankInput;
                focusView.requestFocus();
                isValid = false;
            } else {
                // Check for valid bank
                String bankName = InputUtils.getTextValue(bankInput);
                ArrayList<SelectableItem> items = bankList;
                Boolean isFound = false;
                // The loop scans the whole list without stopping at a match. A label matches when
                // its trimmed text equals the entered name; for example, a label " State Bank "
                // matches an entry of "State Bank".
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).label.trim().equals(bankName)) {
                        isFound = true;
                    }
                }
                if(isFound) {
                    if (InputUtils.textEquals(ifscInput, "")) {
                        ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        focusView = ifscInput;
                        focusView.requestFocus();
                        isValid = false;
                    } else {
                        // The length filter stops input at 11 characters, so this check only
                        // rejects IFSC values shorter than 11 characters.
                        if (InputUtils.getTextLength(ifscInput) >= 11) {
                            // Check account Number
                            if (InputUtils.textEquals(accountNumberInput, "")) {
                                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                                focusView = accountNumberInput;
                                focusView.requestFocus();
                                isValid = false;
                            } else {
                                isValid = true;
                            }
                        } else {
                            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                            focusView = ifscInput;
                            focusView.requestFocus();
                            isValid = false;
                        }
                    }
                } else {
                    bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                    focusView = bankInput;
                    focusView.requestFocus();
                    isValid = false;
                }
            }
        }

        if (isValid) {
            // Set before the request is sent so that onResult treats the reply as a save result.
            actionType = ACTION_ADD_BENEFICIARY;

            HashMap<String, String> params = new HashMap<>();
            // The mobile number and bank name are encoded here with AppUtils.encode, and the other
            // three fields are added through InputUtils.putText. The bank is sent by its trimmed
            // name; the id shown in bankIdView is not added.
            params.put("mobile_number", AppUtils.encode(AppUtils.currentUser.getMobile()));
            params.put("bank_name", AppUtils.encode(bankInput.getText().toString().trim()));
            InputUtils.putText(accountNumberInput, params, "account_number");
            InputUtils.putText(ifscInput, params, "ifsc");
            InputUtils.putText(nameInput, params, "bene_name");

            String url;
            // An update sends the existing beneficiary's id and posts to the update URL instead of
            // the add URL. A plain add sends no id.
            if (isUpdate) {
                params.put("id", AppUtils.encode(beneficiary.getBeneficiary_id()));
                url = ApiUrls.UPDATE_AEPS_BENEFICIARY;
            } else {
                url = ApiUrls.ADD_AEPS_BENEFICIARY;
            }
            ApiCall apiCall = new ApiCall(this, this, url, params, this, true);
            apiCall.send();
        }
    }

    @Override
    public void onLoaded(ArrayList<SelectableItem> items) {
        // Replacing bankList here is what lets the bank check in onAddClick pass. Until this runs,
        // every bank entry is rejected.
        bankList = items;

        ArrayAdapter<SelectableItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        bankInput.setAdapter(adapter);
        // Suggestions appear only after at least three characters are typed.
        bankInput.setThreshold(3);
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long row) {
                // The item is read from the adapter at the clicked position, so the position
                // refers to the filtered suggestions. The item's key goes into bankIdView.
                SelectableItem item = (SelectableItem) bankInput.getAdapter().getItem(i);

                bankIdView.setText(item.key);
            }
        });
    }

    @Override
    public void onResult(String result, boolean isError) {
        if(!isError) {
            // Integer values are compared with compareTo rather than ==. A reply while actionType
            // is still 0 matches neither branch and is ignored.
            if(actionType.compareTo(ACTION_ADD_BENEFICIARY) == 0) {
                // The reply may be a bare "1" or "2", or else a JSON object with status and
                // message. Any other text that is not valid JSON only prints a stack trace, and
                // the user sees no message.
                if (result.equals("1")) {
                    // Success
                    if(isUpdate) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(this, getResources().getString(R.string.beneficiary_updated_successfully));
                    } else {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(this, getResources().getString(R.string.beneficiary_added_successfully));
                    }
                    // RESULT_OK makes AEPSBeneficiaries reload its list for request 1111. The
                    // intent is used only as the result data.
                    Intent data = new Intent(this, AEPSBeneficiaries.class);
                    setResult(RESULT_OK, data);
                    finish();
                } else if(result.equals("2")) {
                    // Failed
                    if(isUpdate) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(this, getResources().getString(R.string.failed_to_update_beneficiary));
                    } else {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(this, getResources().getString(R.string.failed_to_add_beneficiary));
                    }
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String statusCode = object.getString("status");
                        String message = object.getString("message");
                        Integer messageType = ResultCodes.INFO;
                        AppUtils.showMessage(this, message);
                        // The server's message is always shown. The screen closes with RESULT_OK
                        // only when the status is "1"; any other status leaves the form open.
                        if(statusCode.equals("1")) {
                            Intent data = new Intent(this, AEPSBeneficiaries.class);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(actionType.compareTo(ACTION_FETCH_BANKS) == 0) {
                // The list is cleared before parsing. If the status is not "1" or parsing fails,
                // the adapter below is still rebuilt, from an empty or partly filled list.
                bankList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    String statusCode = object.getString("status");
                    if (statusCode.equals("1")) {
                        JSONArray jsonArray = object.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String bankName = jsonObject.getString("bank_name");
                            String ifsc = jsonObject.getString("branch_ifsc");

                            // Each entry wraps the bank name and its branch IFSC. Those are the
                            // values that the click listener below copies into bankIdView and the
                            // IFSC field.
                            SelectableItem item = new SelectableItem("", bankName, ifsc);
                            bankList.add(item);
                        }
                    } else {
                        String message = object.getString("message");
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<SelectableItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
                bankInput.setAdapter(adapter);
                bankInput.setThreshold(3);
                // Unlike the listener in onLoaded, picking a bank here also fills the IFSC field
                // from the item's detail.
                bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long row) {
                        SelectableItem item = (SelectableItem) bankInput.getAdapter().getItem(i);

                        bankIdView.setText(item.key);
                        ifscInput.setText(item.detail);
                    }
                });
            }
        }
    }
}

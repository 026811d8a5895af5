/*
 * Adds a bank beneficiary for a sender, identified by the mobile number and sender ID from the
 * launching intent, and can verify the account first. onCreate requests the bank list, and its
 * reply fills an auto-complete list of BankItem entries that validateDetails later checks the
 * chosen bank against. The add and verify buttons both run validateDetails before posting. One
 * field, requestCode, is set before each request and tells the shared onResult which reply it is
 * parsing, so it must still hold the code of the request whose reply arrives. A successful add
 * closes the screen with RESULT_OK, and a successful verify shows a dialog with the account
 * holder's name.
 */
package com.fennotro.money_transfer.dmt.netlink;


import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bank.BankItem;

import listener.BankItemClickListener;
import com.fennotro.money_transfer.dmt.eko.MobileConfirmListener;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.util.InputUtils;

public class NetlinkAddBeneficiary extends AppCompatActivity implements ApiResponseListener {

    public Button addButton, verifyButton;
    public TextInputEditText beneficiaryNameInput, ifscCodeInput, accountNumberInput;
    /**
     * These are read only when both extras are present. Otherwise they stay null, and the add and
     * verify requests still send them.
     */
    public String mobileNumber, senderId;
    /**
     * Null until the bank-list reply is handled. After that it is rebuilt from empty on each such
     * reply.
     */
    public ArrayList<BankItem> bankList;
    public AutoCompleteTextView bankNameInput;
    /**
     * Holds the selected bank's ID. validateDetails and onAddClick read this view rather than the
     * typed bank name.
     */
    public TextView bankIdView;
    /**
     * Marks the request in flight: 1 for the bank list, 2 for add, 3 for verify. For example,
     * onCreate sets 1, so the first reply builds the bank list. A later verify click sets 3, and
     * its reply opens the dialog.
     */
    public Integer requestCode = 0;
    public final Integer GET_BANK_LIST = 1, ADD_BENEFICIARY = 2, VERIFY_ACCOUNT = 3;
    public TextInputLayout beneficiaryNameLayout;

    // Validates the form and focuses the first invalid field
    public Boolean validateDetails() {
        Boolean cancel = false;
        View focusView = null;

        if (InputUtils.textEquals(this.beneficiaryNameInput, "")) {
            cancel = true;
            this.beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = this.beneficiaryNameInput;
        } else if (InputUtils.textEquals(this.bankIdView, "")) {
            cancel = true;
            this.bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            focusView = this.bankNameInput;
        } else {
            // The text in bankIdView must equal the trimmed bankId of some loaded BankItem, so
            // selectedBankName actually holds that ID, not a name. With an empty list, as after a
            // failed bank-list reply, every bank choice fails as invalid.
            Boolean flag = false;
            String selectedBankName = InputUtils.getTextValue(this.bankIdView);

            ArrayList<BankItem> bankList = this.bankList;
            for (int i = 0; i < bankList.size(); i++) {
                if (bankList.get(i).bankId.trim().equals(selectedBankName)) {
                    flag = true;
                }
            }

            if (!flag) {
                cancel = true;
                this.bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = this.bankNameInput;
            } else if (InputUtils.textEquals(this.ifscCodeInput, "")) {
                cancel = true;
                this.ifscCodeInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = this.ifscCodeInput;
            } else if (InputUtils.getTextLength(this.ifscCodeInput) < 11) {
                cancel = true;
                this.ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = this.ifscCodeInput;
            } else if (InputUtils.textEquals(this.accountNumberInput, "")) {
                cancel = true;
                this.accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = this.accountNumberInput;
            }
        }

        // Every branch that sets cancel also sets focusView, so focusView is never null here.
        if (cancel) {
            assert focusView != null;
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResult(String result, boolean isException) {
        if (!isException) {
            // compareTo(...) == 0 compares the Integer values rather than the object references.
            if (requestCode.compareTo(ADD_BENEFICIARY) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // Only status "1" closes the screen. Any other status shows the server message
                    // and keeps the form as it was, so the user can retry.
                    if (status.equals("1")) {
                        Integer successCode = ResultCodes.SUCCESS;
                        AppUtils.showToast(this, message);
                        Intent intent = new Intent(NetlinkAddBeneficiary.this, NetlinkBeneficiaries.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Integer failureCode = ResultCodes.ERROR;
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that lacks status or message, shows the
                    // parser's message as a toast.
                    AppUtils.showToast(this, String.valueOf(e.getMessage()));
                }
            } else if (requestCode.compareTo(VERIFY_ACCOUNT) == 0) {
                try {
                    JSONObject verifyJSONObject = new JSONObject(result);
                    String status = verifyJSONObject.getString("status");
                    String message = verifyJSONObject.getString("message");
                    if (status.equals("1")) {
                        // "name" is read only on success. If it is missing, the broad catch below
                        // reports the error in a toast and no dialog is shown.
                        String name = verifyJSONObject.getString("name");

                        // setCancelable(false) means the dialog cannot be dismissed by back or an
                        // outside tap, so it can only be closed from the OK button.
                        Builder alertDialog = new Builder(NetlinkAddBeneficiary.this);
                        alertDialog.setCancelable(false);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View dialogView = inflater.inflate(R.layout.verify_account_dialog, null);
                        TextView messageView = dialogView.findViewById(R.id.tvMessage);
                        TextView accountHolderNameView = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView bankView = dialogView.findViewById(R.id.tvBank);
                        TextView ifscCodeView = dialogView.findViewById(R.id.tvIFSCCode);
                        TextView accountNumberView = dialogView.findViewById(R.id.tvAccountNumber);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);

                        accountHolderNameView.setText(name);
                        messageView.setText(message);
                        bankView.setText(bankNameInput.getText().toString().trim());
                        ifscCodeView.setText(ifscCodeInput.getText().toString().trim());
                        accountNumberView.setText(accountNumberInput.getText().toString().trim());

                        alertDialog.setView(dialogView);
                        AlertDialog alert = alertDialog.create();
                        alert.show();

                        // The OK button gets the dialog, the beneficiary name field, its layout
                        // and the verified name. What happens on confirm is decided by
                        // MobileConfirmListener.
                        btnOK.setOnClickListener(new MobileConfirmListener(alert, beneficiaryNameInput, beneficiaryNameLayout, name));
                        ViewUtils.applyClickEffect(btnOK);
                    } else {
                        Integer failureCode = ResultCodes.ERROR;
                        AppUtils.showToast(NetlinkAddBeneficiary.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(NetlinkAddBeneficiary.this, String.valueOf(e.getMessage()));
                }
            } else if (requestCode.compareTo(GET_BANK_LIST) == 0) {
                // The list is replaced before parsing, so a failed reply leaves an empty adapter
                // rather than banks from an earlier reply.
                bankList = new ArrayList<>();

                ArrayAdapter<BankItem> adapter;
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONArray bankListArray = object.getJSONArray("list");
                        for (int i = 0; i < bankListArray.length(); i++) {
                            JSONObject bankObject = bankListArray.getJSONObject(i);
                            String name = bankObject.getString("name");
                            // bankID and defaultIFSC are optional and default to empty, but name
                            // is required. A bank with no name throws, which ends the loop but
                            // keeps the banks already added.
                            String bankID = bankObject.has("bankID") ? bankObject.getString("bankID") : "";
                            String IFSCCode = bankObject.has("defaultIFSC") ? bankObject.getString("defaultIFSC") : "";

                            BankItem bankInfo = new BankItem(bankID, name, IFSCCode);
                            bankList.add(bankInfo);
                        }
                    } else {
                        String message = object.getString("message");
                        Integer failureCode = ResultCodes.ERROR;
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is built even after an error, so the field always gets an adapter,
                // possibly an empty one.
                adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);

                bankNameInput.setAdapter(adapter);
                // Suggestions appear only after three characters have been typed.
                bankNameInput.setThreshold(3);
                // Each picked item is handled by BankItemClickListener, which is given this
                // activity.
                bankNameInput.setOnItemClickListener(new BankItemClickListener(NetlinkAddBeneficiary.this));
            }
        }
    }

    public void onAddClick(View view) {
        Boolean valid = validateDetails();
        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encode(mobileNumber));
            params.put("sender_id", AppUtils.encode(senderId));
            InputUtils.putText(beneficiaryNameInput, params, "bene_name");
            InputUtils.putText(bankIdView, params, "bank");
            InputUtils.putText(accountNumberInput, params, "account_number");
            InputUtils.putText(ifscCodeInput, params, "ifsc");

            // requestCode is set just before sending, so onResult parses the reply as an add.
            requestCode = ADD_BENEFICIARY;
            ApiCall apiObject = new ApiCall(this, this, ApiUrls.ADD_BENEFICIARY, params, this, true);
            apiObject.send();
        }
    }

    public void onVerifyClick(View view) {
        Boolean valid = validateDetails();

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encode(mobileNumber));
            // Verify sends the typed bank name under the key bank, while add sends the bank ID
            // from bankIdView under that same key.
            params.put("bank", AppUtils.encode(bankNameInput.getText().toString().trim()));
            InputUtils.putText(accountNumberInput, params, "account_number");
            InputUtils.putText(ifscCodeInput, params, "ifsc");
            params.put("sender_id", AppUtils.encode(senderId));
            InputUtils.putText(beneficiaryNameInput, params, "bene_name");

            // requestCode is set just before sending, so onResult shows the verification dialog
            // for this reply.
            requestCode = VERIFY_ACCOUNT;
            ApiCall apiObject = new ApiCall(this, this, ApiUrls.VERIFY_ACCOUNT, params, this, true);
            apiObject.send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_add_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankNameInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            senderId = intent.getStringExtra("SenderID");
        }

        // AllCaps upper-cases input as it is typed, and LengthFilter stops entry at 11 characters.
        ifscCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Bank loading starts as soon as the screen is created. Until its reply arrives, bankList
        // is still null.
        requestCode = GET_BANK_LIST;
        ApiCall apiObject = new ApiCall(this, this, ApiUrls.FETCH_BANKS, new HashMap<String, String>(), this, true);
        apiObject.send();

        ViewUtils.applyClickEffect(addButton, verifyButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

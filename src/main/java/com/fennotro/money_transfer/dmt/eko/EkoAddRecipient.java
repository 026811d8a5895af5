/*
 * Collects a beneficiary's name, bank, IFSC code, account number and mobile number, then either
 * adds the beneficiary for the remitter given in the MobileNumber extra or verifies the account.
 * onCreate wires the views and requests the bank list. showBanks stores that list in banks and
 * feeds it to the bank autocomplete, where picking a bank writes its name into bankIdView and its
 * IFSC into ifscField. Both button handlers run validateInputs, set requestType and send one
 * ApiCall. onResult reads requestType to decide whether a reply is an add result or a verify
 * result, so requestType must be set before each send.
 */
package com.fennotro.money_transfer.dmt.eko;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.bank.BankListView;
import app.core.CheckoutResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;
import app.bank.BankItem;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * Listens for the replies to its own API calls and, as a BankListView, receives the bank list
 * through showBanks.
 */
public class EkoAddRecipient extends AppCompatActivity implements ApiResponseListener, BankListView {

    public Button addButton, verifyButton;
    public TextInputEditText beneficiaryNameField;
    public TextInputEditText ifscField;
    public TextInputEditText accountNumberField;
    public TextInputEditText beneficiaryMobileField;
    public AutoCompleteTextView bankField;
    public TextView bankIdView;
    public TextInputLayout beneficiaryNameLayout;
    /**
     * Remitter number from the MobileNumber extra. It stays null when the extra is absent, and
     * onAddClick sends it as mobile_number.
     */
    public String mobileNumber;
    /**
     * Records which request is in flight: TYPE_ADD (2) or TYPE_VERIFY (3). It starts at 0, so a
     * reply delivered before either button is pressed matches neither branch of onResult and is
     * ignored.
     */
    public Integer requestType = 0;
    public final Integer TYPE_ADD = 2, TYPE_VERIFY = 3;
    /**
     * Assigned only in showBanks. validateInputs reads it to check that the chosen bank is one of
     * the loaded ones.
     */
    public ArrayList<BankItem> banks;

    // Validation
    public final Boolean validateInputs() {
        // Runs the checks in a fixed order and stops at the first failure, setting the error on
        // that field and focusing it. It returns true only when every check passes. The order is:
        // name, bank picked, bank found in the list, IFSC present, IFSC length, account number,
        // mobile present, and mobile exactly 10 digits and accepted by isValidMobile.
        Boolean valid = true;
        View focusView = null;

        if (InputUtils.textEquals(beneficiaryNameField, "")) {
            valid = false;
            beneficiaryNameField.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameField;
        } else if (InputUtils.textEquals(bankIdView, "")) {
            valid = false;
            bankField.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankField;
        } else {
            String bankName = InputUtils.getTextValue(bankIdView);
            ArrayList<BankItem> bankItems = this.banks;
            Boolean validBank = false;
            // Compares the text in bankIdView with each loaded bank's trimmed name. The loop keeps
            // scanning after a match, so duplicate names do no harm.
            for (int i = 0; i < bankItems.size(); i++) {
                if (bankItems.get(i).bankName.trim().equals(bankName)) {
                    validBank = true;
                }
            }

            if (validBank) {
                if (InputUtils.textEquals(ifscField, "")) {
                    valid = false;
                    ifscField.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    focusView = ifscField;
                } else if (InputUtils.getTextLength(ifscField) < 11) {
                    valid = false;
                    ifscField.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                    focusView = ifscField;
                } else if (InputUtils.textEquals(accountNumberField, "")) {
                    valid = false;
                    accountNumberField.setError(getResources().getString(R.string.please_enter_account_number));
                    focusView = accountNumberField;
                } else if (InputUtils.textEquals(beneficiaryMobileField, "")) {
                    valid = false;
                    beneficiaryMobileField.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                    focusView = beneficiaryMobileField;
                } else if ((InputUtils.getTextLength(beneficiaryMobileField) != 10) || !InputUtils.isValidMobile(beneficiaryMobileField)) {
                    valid = false;
                    beneficiaryMobileField.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                    focusView = beneficiaryMobileField;
                } else {
                    // Returns early, so the focus call below runs only when a check has failed.
                    return true;
                }
            } else {
                valid = false;
                bankField.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = bankField;
            }
        }

        // Every failing branch above sets focusView, so it is not null here.
        focusView.requestFocus();
        return valid;
    }

    // OnResult
    @Override
    public final void onResult(String result, boolean isError) {
        // Replies flagged as errors are not handled at all.
        if (!isError) {
            if (requestType.compareTo(TYPE_ADD) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // For an add, status "2" is success: the activity returns RESULT_OK to its
                    // caller and closes. Any other status only shows the server message.
                    if (status.equals("2")) {
                        Integer toastColor = ResultCodes.SUCCESS;
                        AppUtils.showToast(this, message);
                        setResult(RESULT_OK, new Intent(this, EkoRecipients.class));
                        finish();
                    } else {
                        Integer toastColor = ResultCodes.ERROR;
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    // A reply without "status" or "message" ends up here; it is logged and the user is told.
                    e.printStackTrace();
                    AppUtils.showToast(this, "Could not add beneficiary. Please try again.");
                }
            } else if (requestType.compareTo(TYPE_VERIFY) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // For a verify, status "1" means the account was found. The reply must also
                    // carry name; if it does not, getString throws and the catch below only prints
                    // the trace.
                    if (status.equals("1")) {
                        String accountHolderName = jsonObject.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Because the dialog is not cancelable, back presses and taps outside it
                        // do not dismiss it.
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.verify_account_dialog, null);

                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = view.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = view.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);

                        Button btnOK = view.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(accountHolderName);
                        tvMessage.setText(message);
                        // Shows the bank, IFSC and account number as currently entered, next to
                        // the account holder name returned by the server.
                        tvBank.setText(bankField.getText().toString().trim());
                        tvIFSCCode.setText(ifscField.getText().toString().trim());
                        tvAccountNumber.setText(accountNumberField.getText().toString().trim());

                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // The OK listener is given the dialog, the name field, its layout and the
                        // name returned by the server.
                        btnOK.setOnClickListener(new MobileConfirmListener(dialog, beneficiaryNameField, beneficiaryNameLayout, accountHolderName));
                        ViewUtils.applyClickEffect(btnOK);
                    } else {
                        Integer toastColor = ResultCodes.ERROR;
                        AppUtils.showToast(this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // onCreate
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_add_recipient);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        ifscField = findViewById(R.id.txtIFSCCode);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        beneficiaryMobileField = findViewById(R.id.txtBeneficiaryMobile);
        bankField = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent extras = getIntent();
        // Without this extra, mobileNumber stays null.
        if (extras.hasExtra("MobileNumber")) {
            mobileNumber = extras.getStringExtra("MobileNumber");
        }

        // Converts IFSC letters to upper case and limits the field to 11 characters.
        ifscField.setFilters( new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Starts the bank list request and passes this activity into it. The list comes back
        // through showBanks.
        new CheckoutResponseHandler(this, this, ApiUrls.BANK_LIST, new HashMap<>(), this, true, 4).execute();

        ViewUtils.applyClickEffect(addButton, verifyButton);
    }

    // onSupportNavigateUp
    @Override
    public final boolean onSupportNavigateUp() {
        // Sends the up arrow through the normal back-press handling before the default up
        // behaviour runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // OnAddClick
    public void onAddClick(View v) {
        Boolean valid = validateInputs();
        if (valid) {
            // Sends the remitter's number along with the beneficiary fields. The bank value is the
            // name held in bankIdView, not the autocomplete text.
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encode(mobileNumber));
            InputUtils.putText(bankIdView, params, "bank");
            InputUtils.putText(beneficiaryNameField, params, "bene_name");
            InputUtils.putText(beneficiaryMobileField, params, "bene_mobile");
            InputUtils.putText(ifscField, params, "ifsc");
            InputUtils.putText(accountNumberField, params, "account_number");

            // Must be set before send, so that onResult parses the reply as an add result.
            requestType = TYPE_ADD;
            new ApiCall(this, this, ApiUrls.ADD_BENEFICIARY, params,this, true).send();
        }
    }

    // OnVerifyClick
    public void onVerifyClick(View v) {
        Boolean valid = validateInputs();
        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            // Unlike the add call, mobile_number here carries the beneficiary's number, and the
            // remitter's number is not sent.
            InputUtils.putText(beneficiaryMobileField, params, "mobile_number");
            InputUtils.putText(ifscField, params, "ifsc_code");
            InputUtils.putText(accountNumberField, params, "account_number");
            InputUtils.putText(beneficiaryNameField, params, "bene_name");

            // Must be set before send, so that onResult opens the verification dialog for this
            // reply.
            requestType = TYPE_VERIFY;
            new ApiCall(this, this, ApiUrls.VERIFY_BENEFICIARY, params,this, true).send();
        }
    }

    @Override
    public final void showBanks(ArrayList<BankItem> items) {
        // Replaces the list that validateInputs checks against.
        this.banks = items;

        ArrayAdapter<BankItem> bankArrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, this.banks);
        bankField.setAdapter(bankArrayAdapter);
        // Suggestions appear once three characters have been typed.
        bankField.setThreshold(3);
        bankField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped item from the adapter, because filtering changes positions, so
                // an index into banks would not match.
                BankItem item= (BankItem) bankField.getAdapter().getItem(position);
                // Stores the bank name that validation matches and the add call sends. It also
                // prefills the IFSC from the bank entry, which the user can still edit.
                bankIdView.setText(item.bankName);
                ifscField.setText(item.ifsc);
            }
        });
    }
}

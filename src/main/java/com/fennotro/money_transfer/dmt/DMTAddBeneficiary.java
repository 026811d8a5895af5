/*
 * Adds a money-transfer beneficiary for the sender whose mobile number arrives in the launching
 * intent under "MobileNumber". On creation it sends the bank-list request to a BankListRequest
 * loader, and onBanksLoaded is the AddBeneficiaryCallback entry point that stores the banks and
 * attaches them as suggestions. The add button checks the form field by field and posts it to the
 * add-beneficiary endpoint, and onResult closes the screen with RESULT_OK when the server
 * confirms. The verify button runs a shorter check of bank, IFSC and account number and passes the
 * sender mobile, account number and IFSC to a ServerResponseHandler.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.requests.BankListRequest;

import core.AddBeneficiaryCallback;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import core.ClickHandler;
import app.core.ResponseCode;
import app.core.ViewUtils;
import app.payment.response.ServerResponseHandler;


import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import app.bank.BankItem;
import android.widget.ArrayAdapter;

public class DMTAddBeneficiary extends AppCompatActivity implements AddBeneficiaryCallback, ApiResponseListener, ClickHandler {

    public TextInputLayout beneficiaryNameLayout;
    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput, mobileInput;
    public AutoCompleteTextView bankInput;
    public Button addButton, verifyButton;
    /**
     * Stays null until onBanksLoaded runs, and both click handlers pass it to
     * BankItem.isValidBank, so a check made before the list arrives uses null.
     */
    public ArrayList<BankItem> bankList;
    /**
     * bankIdView holds the chosen bank's id, and "0" counts as no bank chosen; ifscRequiredView is
     * only read for its visibility, which decides whether the 11-character IFSC rule applies.
     */
    public TextView bankIdView, ifscRequiredView;
    public LinearLayout verificationLayout;
    /**
     * Stays null when the intent has no "MobileNumber" extra; it is encoded into both the add and
     * the verify request.
     */
    public String senderMobile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        mobileInput = findViewById(R.id.txtBeneficiaryMobile);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        verifyButton = findViewById(R.id.btnVerify);
        bankIdView = findViewById(R.id.tvBankID);
        verificationLayout = findViewById(R.id.verification_layout);
        ifscRequiredView = findViewById(R.id.tvIFSCRequired);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        // Validation runs after every edit, so a partly typed number already shows the error and
        // pulls focus back to this field.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!InputUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // AllCaps upper-cases typed letters and LengthFilter stops input at 11 characters, so the
        // later "< 11" checks only have to catch short codes; pasting 12 characters keeps the
        // first 11.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});
        // Request the bank list; the loader handles the response
        BankListRequest bankListLoader = new BankListRequest(this, this, this);
        // The call takes the loader's own context and activity and an empty parameter map; the
        // loader object is the listener, not this activity.
        new ApiCall(bankListLoader.context, bankListLoader.activity, ApiUrls.GET_BANK_LIST, new HashMap<>(), bankListLoader, Boolean.TRUE).send();

        Intent intent = getIntent();
        // Without this extra senderMobile stays null, and both requests still send it through
        // AppUtils.encode.
        if (intent.hasExtra("MobileNumber")) {
            senderMobile = intent.getStringExtra("MobileNumber");
        }
        ViewUtils.applyClickEffect(addButton, verifyButton);
    }

    /**
     * Checks run in screen order and stop at the first failure: name, bank chosen, bank matches
     * the list, IFSC present, IFSC length when required, account number, mobile present, then
     * mobile length and format. Only the failing field gets an error and focus; when all pass, the
     * form is posted.
     */
    public void onAddClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if (InputUtils.textEquals(beneficiaryNameInput, "")) {
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameInput;
            cancel = true;
        } else if (InputUtils.textEquals(bankIdView, "0") || InputUtils.textEquals(bankInput, "")) {
            bankInput.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            focusView = bankInput;
            cancel = true;
        } else {
            String bank = InputUtils.getTextValue(bankIdView);
            String bankInputText = InputUtils.getTextValue(bankInput);

            // The stored id and the typed text are checked together against bankList, and a false
            // result blocks the submit with the invalid-bank message.
            if (!BankItem.isValidBank(bank, bankInputText, bankList)) {
                bankInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                focusView = bankInput;
                cancel = true;
            } else if (InputUtils.textEquals(ifscInput, "")) {
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscInput;
                cancel = true;
            } else if (ifscRequiredView.getVisibility() == View.VISIBLE && InputUtils.getTextLength(ifscInput) < 11) {
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscInput;
                cancel = true;
            }
            else if (InputUtils.textEquals(accountNumberInput, "")) {
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumberInput;
                cancel = true;
            }
            else if (InputUtils.textEquals(mobileInput, "")) {
                mobileInput.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                focusView = mobileInput;
                cancel = true;
            }
            else if (InputUtils.getTextLength(mobileInput) != 10 || !InputUtils.isValidMobile(mobileInput)) {
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                focusView = mobileInput;
                cancel = true;
            }
        }

        // Each failing branch sets focusView along with cancel, so focusView is non-null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            HashMap<String, String> postData = new HashMap<>();
            // Values are read from the views under the server's keys; the sender mobile is a plain
            // String, so it is encoded and put directly.
            InputUtils.putText(bankIdView, postData, "bank_id");
            InputUtils.putText(beneficiaryNameInput, postData, "bene_name");
            InputUtils.putText(accountNumberInput, postData, "account_number");
            InputUtils.putText(ifscInput, postData, "ifsc");
            InputUtils.putText(mobileInput, postData, "bene_mobile");
            postData.put("mobile_number", AppUtils.encode(senderMobile));

            // The reply comes back to this activity's onResult.
            new ApiCall(this, this, ApiUrls.ADD_BENEFICIARY, postData, this, Boolean.TRUE).send();
        }
    }

    /**
     * Skips the name and mobile checks. The flag is set true only in the final else, when every
     * check has passed, and a true flag is what sends the request; any failure only marks its
     * field and focuses it.
     */
    public void onVerifyClick(View view) {
        Boolean cancel = false;

        if (InputUtils.textEquals(bankIdView, "0") || InputUtils.textEquals(bankInput, "")) {
            bankInput.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            bankInput.requestFocus();
            cancel = false;
        } else {
            String bank = InputUtils.getTextValue(bankIdView);
            String bankInputText = InputUtils.getTextValue(bankInput);

            if (!BankItem.isValidBank(bank, bankInputText, bankList)) {
                bankInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                bankInput.requestFocus();
                cancel = false;
            }
            else if (InputUtils.textEquals(ifscInput, "")) {
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                ifscInput.requestFocus();
                cancel = false;
            } else if (ifscRequiredView.getVisibility() == View.VISIBLE && InputUtils.getTextLength(ifscInput) < 11) {
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                ifscInput.requestFocus();
                cancel = false;
            } else if (InputUtils.textEquals(accountNumberInput, "")) {
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                accountNumberInput.requestFocus();
                cancel = false;
            } else {
                cancel = true;
            }
        }

        if(cancel) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encode(senderMobile));
            InputUtils.putText(accountNumberInput, postData, "account_number");
            // The trimmed IFSC text is sent under "bank_code" and is put directly rather than
            // through putText.
            postData.put("bank_code", AppUtils.encode(ifscInput.getText().toString().trim()));
            ServerResponseHandler serverResponseHandler = new ServerResponseHandler(this, this, this, postData, 5);
            serverResponseHandler.execute();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only replies without an error are handled. The server message is
        // toasted for every status. Bad JSON, or a missing "status" or "message", is caught and
        // leaves the screen open.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AppUtils.showToast(DMTAddBeneficiary.this, message);

                // RESULT_OK is what makes DMTBeneficiaries reload its list in onActivityResult;
                // the returned intent carries no extras.
                if (status.equals(ResponseCode.BENEFICIARY_ADDED.toString())) {
                    Intent returnIntent = new Intent(DMTAddBeneficiary.this, DMTBeneficiaries.class);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else if (status.equals(ResponseCode.BENEFICIARY_NOT_ADDED.toString())) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers the loaded banks as suggestions once three letters are typed. Picking one fills the
     * bank id and IFSC and shows or hides the verification and IFSC-required views by its flags.
     */
    @Override
    public void onBanksLoaded(ArrayList<BankItem> banks) {
        bankList = banks;
        ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
        bankInput.setAdapter(adapter);
        bankInput.setThreshold(3);
        // The listener is given this activity so that a picked suggestion can be written into its
        // public views.
        bankInput.setOnItemClickListener(new DMTAddBeneficiaryItemClickListener(this));
    }

    /**
     * The up arrow behaves like the back button, and the superclass result is returned afterwards.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}

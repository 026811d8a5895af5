/*
 * Moves an amount to one of the user's registered banks as an offline bank transfer. One onResult
 * serves two requests, so the shared requestType field records which reply is expected: fetchBanks
 * sets it before loading the bank list, and the PIN step sets it before sending the transfer. On
 * opening, the banks fill an autocomplete; if there are none, the user is sent to AddBank and the
 * list is fetched again when that screen returns RESULT_OK. onTransferClick validates the choice
 * and amount, asks for confirmation, opens the PIN screen, and onActivityResult sends the transfer
 * only when the PIN screen reports success.
 */
package com.fennotro.money_transfer.aeps.eko;


import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.SelectableItem;
import app.core.ViewUtils;
import app.request.RequestConfig;
import app.ui.eko.EkoBankItemClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.other_services.AddBank;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.BaseDialog;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.InputUtils;


public class EkoOfflineBankTransfer extends AppCompatActivity implements ApiResponseListener {

    public Button transferButton;
    public TextView bankIdView;
    public AutoCompleteTextView bankNameInput;
    public TextInputEditText amountInput;
    /**
     * This must be set before every send; a newer request overwrites it, so onResult treats the
     * reply as whichever request was sent last.
     */
    public Integer requestType = 0;
    public final Integer ACTION_FETCH_BANKS = 1, ACTION_TRANSFER = 2;
    public ArrayList<SelectableItem> banks = new ArrayList<>();

    @Override
    public void onResult(String response, boolean hasError) {
        // Replies flagged with hasError are ignored for both request types.
        if (!hasError) {
            if (requestType.compareTo(ACTION_FETCH_BANKS) == 0) {
                // The list is rebuilt on each fetch. If parsing stops partway, the banks read
                // before the failure stay in the list.
                banks = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String bankId = jsonObject.getString("id");
                        String bankName = jsonObject.getString("name");
                        SelectableItem bank = new SelectableItem(bankId, bankName);
                        banks.add(bank);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                ArrayAdapter<SelectableItem> banksAdapter = new ArrayAdapter<>(EkoOfflineBankTransfer.this, R.layout.list_item, R.id.txt, banks);
                bankNameInput.setAdapter(banksAdapter);
                bankNameInput.setThreshold(3);
                // Selection handling is delegated to EkoBankItemClickListener, which receives this
                // activity.
                bankNameInput.setOnItemClickListener(new EkoBankItemClickListener(this));

                // An empty list, including one left empty because the reply did not parse, sends
                // the user to AddBank; request code 1 brings the outcome back to onActivityResult.
                if (banks.size() == 0) {
                    Intent Intent = new Intent(EkoOfflineBankTransfer.this, AddBank.class);
                    Intent.putExtra("isOfflineTransfer", true);
                    startActivityForResult(Intent, 1);
                }
            } else if (requestType.compareTo(ACTION_TRANSFER) == 0) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    // Success closes the screen; a failure keeps the entered bank and amount so
                    // the user can retry.
                    if (status.equals("1")) {
                        AppUtils.showMessage(this, message);

                        finish();
                    } else {
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 1 is the AddBank screen; the bank list is refetched only when it returns RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                fetchBanks();
            }
        } else if (requestCode == 9874) {
            if (resultCode == RESULT_OK && intent != null) {
                // The transfer is sent only when the PIN screen returns a true "Status" extra;
                // otherwise nothing happens.
                if (InputUtils.getBooleanExtra(intent, "Status", false)) {
                    HashMap<String, String> postData = new HashMap<>();
                    InputUtils.putText(bankIdView, postData, "bank_id");
                    InputUtils.putText(amountInput, postData, "amount");

                    // Set before sending so that onResult handles the reply as a transfer rather
                    // than a bank list.
                    requestType = ACTION_TRANSFER;
                    ApiCall apiCall = new ApiCall(EkoOfflineBankTransfer.this, EkoOfflineBankTransfer.this, ApiUrls.OFFLINE_BANK_TRANSFER, postData, this, true);
                    apiCall.send();
                }
            }
        }
    }

    /**
     * An empty or non-numeric amount becomes zero and then fails the amount check; for example
     * "abc" gives 0 and shows the enter-amount error.
     */
    public void onTransferClick(View view) {
        Boolean cancel = false;
        View focusView = null;
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Bank errors go through AppUtils.showMessage and set no focus view, which is why
        // focusView is checked for null further down.
        if (InputUtils.textEquals(bankIdView, "0")) {
            cancel = true;
            String enter_bank = getResources().getString(R.string.please_enter_bank);
            AppUtils.showMessage(this, enter_bank);
        } else {
            String bankId = InputUtils.getTextValue(bankIdView);
            String bankName = InputUtils.getTextValue(bankNameInput);
            // Both the bank id and the typed name are checked with SelectableItem.containsItem
            // against the fetched banks.
            if (!SelectableItem.containsItem(bankId, bankName, banks)) {
                cancel = true;
                String enter_valid_bank = getResources().getString(R.string.please_enter_valid_bank);
                AppUtils.showMessage(this, enter_valid_bank);
            } else {
                // compareTo returns -1, 0 or 1, so "less than 1" rejects zero and negative
                // amounts; 0 and -5 fail, 0.01 passes.
                if (amount.compareTo(BigDecimal.ZERO) < 1) {
                    cancel = true;
                    amountInput.setError(getResources().getString(R.string.please_enter_amount));
                    focusView = amountInput;
                }
            }
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            String title = getResources().getString(R.string.transfer);
            String description = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positive = getResources().getString(R.string.yes);
            // The dialog is dismissed before the PIN screen opens; its result returns to
            // onActivityResult under code 9874.
            BaseDialog.DialogActionListener onPositive = new BaseDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost host) {
                    ((BaseDialog) host).dismiss();

                    Intent pinIntent = new Intent(EkoOfflineBankTransfer.this, EnterPIN.class);
                    pinIntent.putExtra("isRecharge", true);
                    pinIntent.putExtra("ServiceType", "Offline Bank Transfer");
                    startActivityForResult(pinIntent, 9874);
                }
            };
            RequestConfig positiveConfig = new RequestConfig(positive, R.drawable.ic_baseline_check_30, onPositive);

            String negative = getResources().getString(R.string.no);
            BaseDialog.DialogActionListener onNegative = new EkoOfflineBankTransferCancelListener();
            RequestConfig negativeConfig = new RequestConfig(negative, R.drawable.ic_baseline_close_24, onNegative);

            new ConfirmDialog(EkoOfflineBankTransfer.this, title, description, false, positiveConfig, negativeConfig).show();
        }
    }

    @Override
    public void onCreate(Bundle transactionData) {
        super.onCreate(transactionData);

        setContentView(R.layout.activity_eko_offline_bank_transfer);

        getSupportActionBar().setTitle(R.string.offline_bank_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        bankIdView = findViewById(R.id.tvBankID);
        bankNameInput = findViewById(R.id.txtBank);
        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);

        fetchBanks();

        ViewUtils.applyClickEffect(transferButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Called from onCreate and again after AddBank returns RESULT_OK; requestType is set first so
     * that the reply is read as a bank list.
     */
    public void fetchBanks() {
        requestType = ACTION_FETCH_BANKS;
        ApiCall apiCall = new ApiCall(this, this, ApiUrls.OFFLINE_TRANSFER_BANKS, new HashMap<>(), this, true);
        apiCall.send();
    }
}

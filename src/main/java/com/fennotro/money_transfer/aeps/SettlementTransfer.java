/*
 * Collects a settlement amount, asks the user to confirm it, requires a PIN, and then posts the
 * transfer. onCreate reads the SettlementType extra and picks the title; onValue can set an upper
 * limit and show it in helperText. onTransferClick checks the amount and shows a ConfirmDialog.
 * Its Yes button starts EnterPIN with request code 9874. onActivityResult sends the request only
 * when that result carries Status true, and onResult shows the server message and closes the
 * screen when status is "1".
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.core.SettlementTypes;
import app.core.ViewUtils;
import app.dialog.ConfirmDialog;
import app.request.RequestConfig;

import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import device.ValueListener;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.util.InputUtils;

public class SettlementTransfer extends AppCompatActivity implements ApiResponseListener, ValueListener {

    /**
     * Stays 0 when the SettlementType extra is absent; it is sent as transfer_type.
     */
    public Integer settlementType = 0;
    /**
     * Enforced in onTransferClick only after onValue has made helperText visible.
     */
    public Double maxAmount = 0.0;
    public EditText amountInput;
    public Button transferButton;
    public TextView helperText;

    @Override
    public final void onValue(int what, Boolean isCredit, Double amount) {
        maxAmount = amount;
        BigDecimal bal;
        try {
            // A null amount fails when it is unboxed; that is caught, and the helper text then
            // shows zero.
            bal = BigDecimal.valueOf(amount);
        } catch (Exception e) {
            bal = BigDecimal.ZERO;
        }
        // stripTrailingZeros with toPlainString prints 1500.0 as "1500" and 12.50 as "12.5".
        helperText.setText("Maximum amount for settlement is \u20b9 "+bal.stripTrailingZeros().toPlainString()+".");
        helperText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry started from onTransferClick
        if (requestCode == 9874) {
            // A cancelled PIN screen or a missing result Intent sends nothing.
            if (resultCode == RESULT_OK && data != null) {
                Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
                if (status) {
                    HashMap<String, String> params = new HashMap<>();
                    // The amount is read from the field again here, not carried over from the
                    // value checked in onTransferClick.
                    InputUtils.putText(amountInput, params,"amount");
                    params.put("transfer_type", AppUtils.encode(settlementType.toString()));

                    ApiCall apiRequest = new ApiCall(this, this, ApiUrls.AEPS_SETTLEMENT_TRANSFER, params, this, true);
                    apiRequest.send();
                }
            }
        }
    }

    public void onTransferClick(View view) {
        BigDecimal enteredAmount;
        try {
            // Blank or non-numeric text becomes zero, so it fails the positive-amount check below.
            enteredAmount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            enteredAmount = BigDecimal.ZERO;
        }

        Boolean isValid = true;
        // compareTo below 1 means zero or negative, so "0" and "-5" are both rejected.
        if (enteredAmount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (helperText.getVisibility() == View.VISIBLE) {
            // Compared as double. With a limit of 100, an entry of 100 passes and 100.01 is
            // rejected with the helper text as the error.
            if (enteredAmount.doubleValue() > maxAmount) {
                isValid = false;
                amountInput.setError(helperText.getText());
                amountInput.requestFocus();
            }
        }

        if (isValid) {
            // The dialog heading reuses the action bar title chosen in onCreate.
            String head = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            // Dismisses first, then starts EnterPIN with 9874, the request code that
            // onActivityResult checks.
            RequestConfig yesButton = new RequestConfig(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, dialogHost -> {
                ((ConfirmDialog) dialogHost).dismiss();
                Intent intent = new Intent(SettlementTransfer.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "AePS Settlement");
                startActivityForResult(intent, 9874);
            });
            RequestConfig noButton = new RequestConfig(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DismissActionListener());

            ConfirmDialog confirmDialog = new ConfirmDialog(this, head, message, false, yesButton, noButton);
            confirmDialog.show();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Error replies are ignored here, and no message is shown for them.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                Integer sts = ResultCodes.SUCCESS;
                // The message is shown for every parsed reply, but only status "1" closes the
                // screen; any other status leaves it open for another try.
                AppUtils.showMessage(this, message);
                if (status.equals("1")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_transfer);
        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        helperText = findViewById(R.id.tvHelperText);

        Intent intent = getIntent();
        // Without the extra, the title stays as the generic transfer title; any value other than
        // RECHARGE_WALLET gets the DMT wallet title.
        if (intent.hasExtra("SettlementType")) {
            settlementType = intent.getIntExtra("SettlementType", 0);
            if (settlementType.compareTo(SettlementTypes.RECHARGE_WALLET) == 0) {
                getSupportActionBar().setTitle(R.string.transfer_to_recharge_wallet);
            } else {
                getSupportActionBar().setTitle(R.string.transfer_to_dmt_wallet);
            }
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

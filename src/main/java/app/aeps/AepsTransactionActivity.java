package app.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import aeps.AepsServiceType;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ViewUtils;
import app.util.InputUtils;

import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.shreerecharge.R;
import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An AEPS transaction of one provider: balance enquiry, mini statement, cash withdrawal or Aadhaar
 * Pay, chosen by the "AEPSService" extra (AepsServiceType). The retailer enters the customer's
 * Aadhaar number, mobile number and bank (and the amount for a withdrawal or payment), the
 * customer gives a fingerprint on the device, and the request goes to the provider's transaction
 * address. A successful or pending transaction opens its AEPSReceipt; a failed one shows the
 * server's message and keeps the form. Each provider says where its banks and transactions go
 * and how a bank is picked.
 */
public abstract class AepsTransactionActivity extends AppCompatActivity implements ApiResponseListener {

    public static final int CAPTURE_REQUEST = 301;
    public static final int BANK_LIST_REQUEST = 1;
    public static final int TRANSACTION_REQUEST = 2;

    public TextInputEditText aadhaarInput, mobileInput, amountInput;
    public AutoCompleteTextView bankInput;
    public LinearLayout amountView;
    public Button proceedButton;
    public int serviceType = AepsServiceType.BALANCE_ENQUIRY;
    public int requestType = 0;
    /** The customer's bank (its IIN as the provider knows it); empty until one is picked. */
    public String bankId = "", bankName = "";

    /** Where this provider's bank list comes from. */
    public abstract String getBankListUrl();

    /** Where this provider's transactions go. */
    public abstract String getTransactionUrl();

    /** Offers the banks of the bank-list reply for picking. */
    public abstract void showBanks(JSONArray banks) throws Exception;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_transaction);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        aadhaarInput = findViewById(R.id.txtAadhaarNumber);
        mobileInput = findViewById(R.id.txtMobileNumber);
        bankInput = findViewById(R.id.txtBank);
        amountView = findViewById(R.id.amountView);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);

        serviceType = getIntent().getIntExtra("AEPSService", AepsServiceType.BALANCE_ENQUIRY);
        getSupportActionBar().setTitle(getServiceName());
        // Only a withdrawal or a payment moves money, so only they ask for an amount.
        amountView.setVisibility(needsAmount() ? View.VISIBLE : View.GONE);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProceedClick(v);
            }
        });
        ViewUtils.applyClickEffect(proceedButton);

        requestType = BANK_LIST_REQUEST;
        new ApiCall(this, this, getBankListUrl(), new HashMap<String, String>(), this, true).send();
    }

    /** Whether a bank has been picked from the provider's list. */
    public boolean isBankPicked() {
        return !bankId.equals("");
    }

    public boolean needsAmount() {
        return serviceType == AepsServiceType.CASH_WITHDRAWAL || serviceType == AepsServiceType.AADHAAR_PAY;
    }

    public String getServiceName() {
        switch (serviceType) {
            case AepsServiceType.MINI_STATEMENT:
                return getResources().getString(R.string.mini_statement);
            case AepsServiceType.CASH_WITHDRAWAL:
                return getResources().getString(R.string.cash_withdrawal);
            case AepsServiceType.AADHAAR_PAY:
                return getResources().getString(R.string.aadhaar_pay);
            default:
                return getResources().getString(R.string.balance_enquiry);
        }
    }

    /** The entered amount, or zero when it is empty or not a number. */
    public BigDecimal getAmount() {
        try {
            return new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Checks the form field by field, stopping at the first problem, then asks the device for the
     * customer's fingerprint. The request goes out once the fingerprint arrives.
     */
    public void onProceedClick(View view) {
        if (aadhaarInput.getText().toString().trim().length() != 12) {
            aadhaarInput.setError(getResources().getString(R.string.please_enter_valid_aadhaar_number));
            aadhaarInput.requestFocus();
        } else if (InputUtils.getTextLength(mobileInput) != 10 || !InputUtils.isValidMobile(mobileInput)) {
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
            mobileInput.requestFocus();
        } else if (!isBankPicked()) {
            bankInput.setError(getResources().getString(R.string.please_select_bank));
            bankInput.requestFocus();
        } else if (needsAmount() && getAmount().compareTo(BigDecimal.ZERO) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (!FingerprintCapture.start(this, CAPTURE_REQUEST)) {
            AppUtils.showMessage(this, getResources().getString(R.string.rd_service_not_found));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_REQUEST) {
            String pidData = resultCode == RESULT_OK ? FingerprintCapture.getPidData(data) : null;
            if (pidData == null) {
                AppUtils.showMessage(this, getResources().getString(R.string.fingerprint_capture_failed));
            } else {
                sendTransaction(pidData);
            }
        }
    }

    public void sendTransaction(String pidData) {
        HashMap<String, String> params = new HashMap<>();
        InputUtils.putText(aadhaarInput, params, "aadhaar_number");
        InputUtils.putText(mobileInput, params, "mobile_number");
        params.put("bank_id", AppUtils.encode(bankId));
        params.put("amount", AppUtils.encode(needsAmount() ? getAmount().toPlainString() : "0"));
        params.put("service_type", AppUtils.encode(String.valueOf(serviceType)));
        params.put("pid_data", AppUtils.encode(pidData));
        requestType = TRANSACTION_REQUEST;
        new ApiCall(this, this, getTransactionUrl(), params, this, true).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        try {
            if (requestType == BANK_LIST_REQUEST) {
                showBanks(new JSONArray(result));
            } else if (requestType == TRANSACTION_REQUEST) {
                showResult(new JSONObject(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(this, getResources().getString(R.string.no_response));
        }
    }

    /**
     * Status "1" is a success and "3" is pending: both open the receipt, and this screen closes.
     * Anything else failed: the message is shown and the form stays for another try.
     */
    public void showResult(JSONObject reply) throws Exception {
        String status = reply.getString("status");
        String message = reply.getString("message");
        if (!status.equals("1") && !status.equals("3")) {
            AppUtils.showMessage(this, message);
            return;
        }
        Intent intent = new Intent(this, AEPSReceipt.class);
        intent.putExtra("Amount", needsAmount() ? getAmount().toPlainString() : "0");
        intent.putExtra("Date", InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", new Date()));
        intent.putExtra("BeneficiaryName", "");
        intent.putExtra("AccountNumber", "");
        intent.putExtra("Bank", bankName);
        intent.putExtra("IFSCCode", "");
        intent.putExtra("Operator", getServiceName());
        intent.putExtra("RRN", reply.optString("rrn"));
        intent.putExtra("TransactionID", reply.optString("txn_id"));
        intent.putExtra("CommissionLabel", getResources().getString(R.string.commission));
        intent.putExtra("Commission", reply.optString("commission", "0"));
        intent.putExtra("Message", message);
        intent.putExtra("Status", getResources().getString(status.equals("1") ? R.string.success : R.string.pending));
        // Only the last four digits of the Aadhaar number are shown.
        intent.putExtra("AadhaarNumber", aadhaarInput.getText().toString().trim().replaceAll("\\w(?=\\w{4})", "X"));
        intent.putExtra("OrderID", reply.optString("order_id"));
        if (reply.has("balance")) {
            intent.putExtra("AccountBalance", reply.getString("balance"));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Lets the user add funds to or deduct funds from one downline member and returns the server's
 * reply to the screen that opened it. onCreate takes member details, permitted directions and
 * commission settings from the intent, fills the header and funding choices, and decides whether
 * the commission card is shown. The amount watcher and the funding-choice listener keep the
 * percent commission in tvCommission current through updatePercentCommission. onSubmitClick
 * validates, adds that commission to an add-funding amount and posts the transfer, and onResult
 * returns the reply with RESULT_OK and finishes.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.OrderStatusCodes;
import app.core.ResultCodes;
import app.core.ViewUtils;
import app.core.WordLimitWatcher;


import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.reports.MemberReport;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import android.widget.EditText;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class FundTransferRequest extends AppCompatActivity implements ApiResponseListener {

    public TextView tvMemberID, tvMemberName, tvBalance, txtBalance, tvBusinessName, tvPercent, tvCommission, tvRecentTransactions;
    public TextInputEditText txtAmount, txtOptionalMessage;
    public CheckBox cbIsCredit;
    public Button btnSubmit;
    /**
     * Both stay null unless every required extra arrived; a null balance parses to zero in
     * onSubmitClick.
     */
    public String memberId, balance;
    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;
    /**
     * A commissionType of "" or "1" means no commission is applied, and any other value shows the
     * card; isPercent equal to the OrderStatusCodes.PENDING string selects a percentage over a
     * flat amount.
     */
    public String commissionType = "", commission = "", isPercent = "";
    public AutoCompleteTextView txtSelectFunding;
    public ArrayList<String> fundingOptions;
    public CardView cvCommission;
    public LinearLayout recentTransactionLayout;
    /**
     * Set only when the caller passes isMemberReport; it chooses the class named in the result
     * intent.
     */
    public Boolean isMemberReport = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvMemberID = (TextView) findViewById(R.id.tvMemberID);
        tvMemberName = (TextView) findViewById(R.id.tvMemberName);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtAmount = (TextInputEditText) findViewById(R.id.txtAmount);
        txtOptionalMessage = (TextInputEditText) findViewById(R.id.txtOptionalMessage);
        cbIsCredit = (CheckBox) findViewById(R.id.cbIsCredit);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        txtSelectFunding = (AutoCompleteTextView) findViewById(R.id.txtSelectFunding);
        tvBusinessName = (TextView) findViewById(R.id.tvBusinessName);
        cvCommission = (CardView) findViewById(R.id.cvCommission);
        tvPercent = (TextView) findViewById(R.id.tvPercent);
        tvCommission = (TextView) findViewById(R.id.tvCommission);
        recentTransactionLayout = (LinearLayout) findViewById(R.id.recent_transaction_layout);
        tvRecentTransactions = (TextView) findViewById(R.id.tvRecentTransactions);

        txtOptionalMessage.addTextChangedListener(new WordLimitWatcher(txtOptionalMessage));

        tvBalance.setText(getResources().getString(R.string.balance) + ":");

        Intent intent = getIntent();
        // Every one of the twelve extras must be present; otherwise the header stays blank, no
        // funding options are set, and the commission logic is skipped with commissionType left
        // "".
        if (intent.hasExtra("ID") && intent.hasExtra("FirstName") && intent.hasExtra("LastName") && intent.hasExtra("Balance") && intent.hasExtra("DisplayID") && intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet") && intent.hasExtra("BusinessName") && intent.hasExtra("commission_type") && intent.hasExtra("commission") && intent.hasExtra("is_percent")) {
            tvMemberID.setText(intent.getStringExtra("DisplayID"));
            tvMemberName.setText(intent.getStringExtra("FirstName") + " " + intent.getStringExtra("LastName"));
            txtBalance.setText("₹ " + intent.getStringExtra("Balance"));
            balance = intent.getStringExtra("Balance");
            memberId = intent.getStringExtra("ID");
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
            tvBusinessName.setText(intent.getStringExtra("BusinessName"));
            commissionType = intent.getStringExtra("commission_type");
            commission = intent.getStringExtra("commission");
            isPercent = intent.getStringExtra("is_percent");
            tvBusinessName.setVisibility(View.GONE);

            // The options follow the caller's flags: both true offers add and deduct, and neither
            // leaves the list empty, so submit always stops at the select-funding message.
            fundingOptions = new ArrayList<>();
            if (isCredit) {
                fundingOptions.add(getResources().getString(R.string.add_funding));
            }
            if (isDebit) {
                fundingOptions.add(getResources().getString(R.string.deduct_funding));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, fundingOptions);
            txtSelectFunding.setAdapter(adapter);

            if (!commissionType.equals("")) {
                if (!commissionType.equals("1")) {
                    cvCommission.setVisibility(View.VISIBLE);
                    if (isPercent.equals(OrderStatusCodes.PENDING.toString())) {
                        BigDecimal commissionVal;
                        try {
                            commissionVal = new BigDecimal(commission);
                        } catch (Exception e) {
                            commissionVal = BigDecimal.ZERO;
                        }
                        // The percentage is shown without trailing zeros: "2.50" becomes "(2.5%)",
                        // and a bad value "(0%)".
                        tvPercent.setText("(" + commissionVal.stripTrailingZeros().toPlainString() + "%)");
                    } else {
                        // A flat commission goes into tvCommission as given, and onSubmitClick
                        // adds it to the amount.
                        tvCommission.setText(commission);
                    }

                    // The percent commission is recomputed when the amount text changes and
                    // when add funding is chosen.
                    txtAmount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String fundingType = InputUtils.getTextValue(txtSelectFunding);
                            if (!commissionType.equals("")) {
                                if (!commissionType.equals("1")) {
                                    if (isPercent.equals(OrderStatusCodes.PENDING.toString())) {
                                        if (fundingType.equals(getResources().getString(R.string.add_funding))) {
                                            updatePercentCommission();
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    cvCommission.setVisibility(View.GONE);
                }
            } else {
                cvCommission.setVisibility(View.GONE);
            }

            // Optional extra, read only inside the block that requires the other twelve.
            if (intent.hasExtra("isMemberReport")) {
                isMemberReport = intent.getBooleanExtra("isMemberReport", false);
            }
        }

        txtSelectFunding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Options are compared by their display text, so these strings must match the
                // labels built in onCreate.
                if (txtSelectFunding.getAdapter().getItem(position).toString().equals(getResources().getString(R.string.add_funding))) {
                    cbIsCredit.setVisibility(View.VISIBLE);
                    if (!commissionType.equals("")) {
                        if (!commissionType.equals("1")) {
                            cvCommission.setVisibility(View.VISIBLE);
                            if (isPercent.equals(OrderStatusCodes.PENDING.toString())) {
                                // Recalculated at once so the card reflects an amount typed before
                                // the option was chosen.
                                updatePercentCommission();
                            }
                            // Returning keeps the card visible; every other path falls through and
                            // hides it.
                            return;
                        }
                    }
                } else {
                    // Unchecking before hiding ensures a deduct request sends is_advance as "0".
                    cbIsCredit.setChecked(false);
                    cbIsCredit.setVisibility(View.GONE);
                }
                cvCommission.setVisibility(View.GONE);
            }
        });

        // Recent transactions are always hidden on this screen.
        tvRecentTransactions.setVisibility(View.GONE);
        recentTransactionLayout.setVisibility(View.GONE);

        ViewUtils.applyClickEffect(btnSubmit);
    }

    /**
     * The commission is commission × amount / 100, rounded to two decimals half up: amount 1000
     * and commission "2.5" give 25.00; 333 and 1.5 give 4.995, shown as 5.00. Empty or non-numeric
     * input counts as zero, giving 0.00.
     */
    private void updatePercentCommission() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        BigDecimal commissionVal;
        try {
            commissionVal = new BigDecimal(commission);
        } catch (Exception e) {
            commissionVal = BigDecimal.ZERO;
        }
        BigDecimal commissionAmount = commissionVal.multiply(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        InputUtils.setScaledText(commissionAmount, 2, RoundingMode.HALF_UP, tvCommission);
    }

    /**
     * The checks run in order and stop at the first failure: a funding choice, an amount above
     * zero, and for deduct an amount not above the member's balance. Amounts are parsed as Double,
     * so empty or bad text becomes 0 and fails the amount check.
     */
    public void onSubmitClick(View view) {
        Double amount;
        try {
            amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }
        Double balance;
        try {
            balance = Double.parseDouble(this.balance);
        } catch (Exception e) {
            balance = 0.0;
        }

        Boolean flag = true;
        String fundingType = InputUtils.getTextValue(txtSelectFunding);
        if (fundingType.equals("")) {
            flag = false;
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showMessage(FundTransferRequest.this, getResources().getString(R.string.please_select_funding));
        } else if (amount.compareTo(0.0) <= 0) {
            flag = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (fundingType.equals(getResources().getString(R.string.deduct_funding))) {
            // compareTo returns 1 only when the amount is greater: with balance 500, 500 passes
            // and 500.01 is rejected. Add funding has no balance check.
            if (amount.compareTo(balance) == 1) {
                flag = false;
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showMessage(FundTransferRequest.this, getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            }
        }
        if (flag) {
            HashMap<String, String> fundTransfer = new HashMap<>();
            InputUtils.putText(txtOptionalMessage, fundTransfer, "remark");
            // "1" is possible only with add funding, since the checkbox is hidden and unchecked
            // for deduct.
            fundTransfer.put("is_advance", cbIsCredit.isChecked() ? AppUtils.encode("1") : AppUtils.encode("0"));

            String enteredAmount;
            if (InputUtils.getTextValue(txtSelectFunding).equals(getResources().getString(R.string.add_funding))) {
                // status "1" marks add funding and "0" marks deduct.
                fundTransfer.put("status", AppUtils.encode("1"));
                if (!commissionType.equals("")) {
                    if (!commissionType.equals("1")) {
                        BigDecimal amount1;
                        try {
                            amount1 = new BigDecimal(txtAmount.getText().toString().trim());
                        } catch (Exception e) {
                            amount1 = BigDecimal.ZERO;
                        }

                        BigDecimal commission;
                        try {
                            commission = new BigDecimal(tvCommission.getText().toString().trim());
                        } catch (Exception e) {
                            commission = BigDecimal.ZERO;
                        }
                        // The sent amount includes the commission read back from tvCommission:
                        // 1000 with 25.00 shown sends "1025.00"; commission text that is not a
                        // number adds nothing.
                        enteredAmount = amount1.add(commission).toPlainString();
                    } else {
                        enteredAmount = InputUtils.getInputValue(txtAmount);
                    }
                } else {
                    enteredAmount = InputUtils.getInputValue(txtAmount);
                }
            } else {
                fundTransfer.put("status", AppUtils.encode("0"));
                enteredAmount = InputUtils.getInputValue(txtAmount);
            }

            fundTransfer.put("amount", AppUtils.encode(enteredAmount));
            fundTransfer.put("downline_id", AppUtils.encode(memberId));
            // The transferer is the static AppUtils.customerId.
            fundTransfer.put("transferer_id", AppUtils.encode(AppUtils.customerId));

            String serviceURL;
            if (isDmtWallet) {
                serviceURL = ApiUrls.FUND_TRANSFER_DMT;
            } else {
                serviceURL = ApiUrls.FUND_TRANSFER;
            }
            // The reply arrives in onResult.
            ApiCall apiCall = new ApiCall(FundTransferRequest.this, FundTransferRequest.this, serviceURL, fundTransfer, FundTransferRequest.this, true);
            apiCall.send();
        }
    }

    @Override
    public final void onResult(String result, boolean isException) {
        if (!isException) {
            Intent intent;
            if (isMemberReport) {
                intent = new Intent(FundTransferRequest.this, MemberReport.class);
            } else {
                intent = new Intent(FundTransferRequest.this, FundTransfer.class);
            }
            intent.putExtra("Response", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

package com.fennotro.money_transfer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ViewUtils;
import app.moneytransfer.actions.AddMoneyIciciOpener;
import app.moneytransfer.actions.AddMoneyOpener;
import app.moneytransfer.actions.AddMoneyPgOpener;
import app.moneytransfer.actions.AepsMobileRequestListener;
import app.moneytransfer.actions.AepsWalletSummaryOpener;
import app.moneytransfer.actions.BackNavigationListener;
import app.moneytransfer.actions.CollectPayRequestOpener;
import app.moneytransfer.actions.DmtMobileVerificationOpener;
import app.moneytransfer.actions.DmtTransactionHistoryOpener;
import app.moneytransfer.actions.EkoOfflineReportOpener;
import app.moneytransfer.actions.FundRequestOpener;
import app.moneytransfer.actions.InternalPaymentMenuListener;
import app.moneytransfer.actions.MatmMenuOpener;
import app.moneytransfer.actions.SelectUpiAppOpener;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Money transfer and AEPS screen: the DMT and AEPS wallet balances and the entries to money
 * transfer, transaction history, the AEPS wallet summary, offline bank transfer reports, micro
 * ATM, transfers between the user's own wallets and adding money. Server replies arrive through
 * onResult and are told apart by their fields.
 */
public class MoneyTransferAEPS extends AppCompatActivity implements ApiResponseListener {

    public TextView dmtWalletBalanceText, aepsWalletBalanceText;
    public LinearLayout moneyTransferLayout, transactionHistoryLayout, aepsWalletSummaryLayout, offlineReportLayout,
            matmLayout, internalTransferLayout, addMoneyLayout, aepsMobileLayout;
    public View backButton;

    /**
     * The request most recently sent; onResult tells replies apart by their fields. AepsMobileRequestListener
     * sets it to mobileRequestType before it sends the user's mobile number.
     */
    public Integer requestType = 0;
    public final Integer balanceRequestType = 1;
    public final Integer mobileRequestType = 2;
    /**
     * Whether the internal transfer menu offers the transfer to the main (recharge) wallet.
     */
    public Boolean showRechargeTransfer = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        dmtWalletBalanceText = findViewById(R.id.tvDMTWalletBalance);
        aepsWalletBalanceText = findViewById(R.id.tvAEPSWalletBalance);
        moneyTransferLayout = findViewById(R.id.dmt_money_transfer);
        transactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
        aepsWalletSummaryLayout = findViewById(R.id.aeps_wallet_summary);
        offlineReportLayout = findViewById(R.id.offline_bank_transfer_report);
        matmLayout = findViewById(R.id.matm_layout);
        internalTransferLayout = findViewById(R.id.internal_transfer_layout);
        addMoneyLayout = findViewById(R.id.add_money_layout);
        aepsMobileLayout = findViewById(R.id.aeps_mobile_layout);
        backButton = findViewById(R.id.ivBack);

        moneyTransferLayout.setOnClickListener(new DmtMobileVerificationOpener(this));
        transactionHistoryLayout.setOnClickListener(new DmtTransactionHistoryOpener(this));
        aepsWalletSummaryLayout.setOnClickListener(new AepsWalletSummaryOpener(this));
        offlineReportLayout.setOnClickListener(new EkoOfflineReportOpener(this));
        matmLayout.setOnClickListener(new MatmMenuOpener(this));
        internalTransferLayout.setOnClickListener(new InternalPaymentMenuListener(this));
        aepsMobileLayout.setOnClickListener(new AepsMobileRequestListener(this));
        backButton.setOnClickListener(new BackNavigationListener(this));
        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMoneyMenu();
            }
        });

        ViewUtils.applyClickEffect(moneyTransferLayout, transactionHistoryLayout, aepsWalletSummaryLayout, offlineReportLayout,
                matmLayout, internalTransferLayout, addMoneyLayout, aepsMobileLayout);
    }

    /**
     * The balances are fetched again on every resume, since a transfer made on another screen
     * changes them.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestType = balanceRequestType;
        new ApiCall(this, this, ApiUrls.MONEY_TRANSFER_BALANCE, new HashMap<String, String>(), this, false).send();
    }

    /**
     * Shows the ways to add money. Each option closes the menu before it opens its screen.
     */
    public void showAddMoneyMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.add_money_menu, null);
        View addMoney = view.findViewById(R.id.add_money);
        View addMoneyPg = view.findViewById(R.id.add_money_pg);
        View addMoneyIcici = view.findViewById(R.id.add_money_icici);
        View collectPay = view.findViewById(R.id.collect_pay);
        View upiApps = view.findViewById(R.id.upi_apps);
        View fundRequest = view.findViewById(R.id.fund_request);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background leaves only the rounded menu layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        addMoney.setOnClickListener(new AddMoneyOpener(this, dialog));
        addMoneyPg.setOnClickListener(new AddMoneyPgOpener(this, dialog));
        addMoneyIcici.setOnClickListener(new AddMoneyIciciOpener(this, dialog));
        collectPay.setOnClickListener(new CollectPayRequestOpener(this, dialog));
        upiApps.setOnClickListener(new SelectUpiAppOpener(this, dialog));
        fundRequest.setOnClickListener(new FundRequestOpener(this, dialog));
        ViewUtils.applyClickEffect(addMoney, addMoneyPg, addMoneyIcici, collectPay, upiApps, fundRequest);
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("dmt_balance")) {
                dmtWalletBalanceText.setText(formatBalance(jsonObject.getString("dmt_balance")));
                // The AEPS balance is optional; when it is absent the previous text stays.
                if (jsonObject.has("aeps_balance")) {
                    aepsWalletBalanceText.setText(formatBalance(jsonObject.getString("aeps_balance")));
                }
            } else if (jsonObject.has("message")) {
                AppUtils.showMessage(this, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "₹ " and the amount at two decimals; an amount that can't be read shows as 0.00.
     */
    public static String formatBalance(String amount) {
        BigDecimal balance;
        try {
            balance = new BigDecimal(amount);
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }
        return "\u20B9 " + balance.setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

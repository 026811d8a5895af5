/*
 * Shows a recharge summary: commission earned, plus recharge amount and total for today,
 * yesterday, this month and last month. onCreate binds nine text views and sends a
 * RechargeSummaryRequest with this activity as the listener. The result arrives through
 * showSummary, which writes each string into its view.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import core.RechargeSummaryListener;

import com.fennotro.shreerecharge.R;
import app.request.RechargeSummaryRequest;

public class RechargeReport extends AppCompatActivity implements RechargeSummaryListener {

    public TextView commissionEarnedView, todaysRechargeAmountView, todaysTotalRechargeView,
            yesterdaysRechargeAmountView, yesterdaysTotalRechargeView, thisMonthRechargeAmountView,
            thisMonthTotalRechargeView, lastMonthRechargeAmountView, lastMonthTotalRechargeView;

    /**
     * Copies the nine strings into the matching views in parameter order, without parsing or
     * formatting, so values appear exactly as supplied. Any change to the parameter order has to
     * match the interface and every caller, because all the arguments are plain strings and the
     * compiler cannot catch a swap.
     */
    @Override
    public void showSummary(String commissionEarned, String todaysRechargeAmount, String todaysTotalRecharge,
                            String yesterdaysRechargeAmount, String yesterdaysTotalRecharge, String thisMonthRechargeAmount,
                            String thisMonthTotalRecharge, String lastMonthRechargeAmount, String lastMonthTotalRecharge) {
        commissionEarnedView.setText(commissionEarned);
        todaysRechargeAmountView.setText(todaysRechargeAmount);
        todaysTotalRechargeView.setText(todaysTotalRecharge);
        yesterdaysRechargeAmountView.setText(yesterdaysRechargeAmount);
        yesterdaysTotalRechargeView.setText(yesterdaysTotalRecharge);
        thisMonthRechargeAmountView.setText(thisMonthRechargeAmount);
        thisMonthTotalRechargeView.setText(thisMonthTotalRecharge);
        lastMonthRechargeAmountView.setText(lastMonthRechargeAmount);
        lastMonthTotalRechargeView.setText(lastMonthTotalRecharge);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);

        getSupportActionBar().setTitle(R.string.recharge_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // All nine views are bound before the request is sent below, because showSummary writes to
        // them.
        commissionEarnedView = findViewById(R.id.tvCommissionEarned);
        todaysRechargeAmountView = findViewById(R.id.tvTodaysRechargeAmount);
        todaysTotalRechargeView = findViewById(R.id.tvTodaysTotalRecharge);
        yesterdaysRechargeAmountView = findViewById(R.id.tvYesterdaysRechargeAmount);
        yesterdaysTotalRechargeView = findViewById(R.id.tvYesterdaysTotalRecharge);
        thisMonthRechargeAmountView = findViewById(R.id.tvThisMonthRechargeAmount);
        thisMonthTotalRechargeView = findViewById(R.id.tvThisMonthTotalRecharge);
        lastMonthRechargeAmountView = findViewById(R.id.tvLastMonthRechargeAmount);
        lastMonthTotalRechargeView = findViewById(R.id.tvLastMonthTotalRecharge);

        CardView commissionCard = findViewById(R.id.cvCommission);

        // The commission label text is set in code from the commission_earned string instead of
        // being left to the layout.
        TextView commissionEarnedLabel = findViewById(R.id.tvCommissionEarnedLabel);
        commissionEarnedLabel.setText(R.string.commission_earned);

        new RechargeSummaryRequest(this, this, this, Boolean.TRUE).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}

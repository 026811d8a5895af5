/*
 * Builds and shows the detail screen for one earning-report row. newIntent copies the row's ten
 * values into string-keyed extras, and onCreate reads the same keys back with getStringExtra into
 * the layout's text views and operator image. The key strings in both methods must stay identical,
 * because a mismatched key reads back as null. Amounts get a rupee prefix, and nonNull keeps a
 * missing amount from printing as text.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;

import com.fennotro.shreerecharge.R;

/**
 * Shows one recharge of an earning report with the commission it earned. The values come as text
 * extras (MobileNumber, RechargeAmount, OperatorID, TransactionID, Commission, OperatorName,
 * ServiceType, TransactionDate, CustomerName, OperatorImage); a missing extra leaves its field
 * empty.
 */
public class MyEarningDetails extends AppCompatActivity {

    /**
     * The intent that opens the details of one report row.
     */
    public static Intent newIntent(Context context, MyEarning.EarningItem item) {
        // Each key here must match a getStringExtra key in onCreate; getStringExtra returns null
        // for a key that is absent or holds a non-String value.
        Intent intent = new Intent(context, MyEarningDetails.class);
        intent.putExtra("MobileNumber", item.mobileNumber);
        intent.putExtra("RechargeAmount", item.rechargeAmount);
        intent.putExtra("OperatorID", item.operatorId);
        intent.putExtra("TransactionID", item.transactionId);
        intent.putExtra("Commission", item.commission);
        intent.putExtra("OperatorName", item.operatorName);
        intent.putExtra("ServiceType", item.serviceType);
        intent.putExtra("TransactionDate", item.transactionDate);
        intent.putExtra("CustomerName", item.customerName);
        intent.putExtra("OperatorImage", item.operatorImage);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning_details);

        // Assumes the theme supplies an action bar; getSupportActionBar() returns null without
        // one.
        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Plain fields take the extra as is, and setText(null) shows an empty field. The two
        // amounts are concatenated with the rupee sign, so they go through nonNull: RechargeAmount
        // "199" shows "₹ 199", a missing one shows "₹ " rather than "₹ null".
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tvMobileNumber)).setText(intent.getStringExtra("MobileNumber"));
        ((TextView) findViewById(R.id.tvRechargeAmount)).setText("\u20B9 " + nonNull(intent.getStringExtra("RechargeAmount")));
        ((TextView) findViewById(R.id.tvOperatorID)).setText(intent.getStringExtra("OperatorID"));
        ((TextView) findViewById(R.id.tvTransactionID)).setText(intent.getStringExtra("TransactionID"));
        ((TextView) findViewById(R.id.tvCommission)).setText("\u20B9 " + nonNull(intent.getStringExtra("Commission")));
        ((TextView) findViewById(R.id.tvOperatorName)).setText(intent.getStringExtra("OperatorName"));
        ((TextView) findViewById(R.id.tvServiceType)).setText(intent.getStringExtra("ServiceType"));
        ((TextView) findViewById(R.id.tvTransactionDate)).setText(intent.getStringExtra("TransactionDate"));
        ((TextView) findViewById(R.id.tvCustomerName)).setText(intent.getStringExtra("CustomerName"));
        // The operator image value is passed unchanged, possibly null, to
        // AppUtils.loadOperatorImage together with the target ImageView.
        AppUtils.loadOperatorImage(this, (ImageView) findViewById(R.id.ivOperator), intent.getStringExtra("OperatorImage"));
    }

    /**
     * Maps null to the empty string and returns any other value unchanged, so string concatenation
     * never renders the text "null".
     */
    public static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, and the parent's result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

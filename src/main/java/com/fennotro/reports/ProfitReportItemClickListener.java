/*
 * Opens the earning-details screen for a tapped row of the member profit report. The tapped row is
 * read back from the list's adapter, and each of its earning fields is copied into the intent as a
 * named extra.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class ProfitReportItemClickListener implements AdapterView.OnItemClickListener {

    public final MemberProfitReport report;

    @Override
    public final void onItemClick(final AdapterView<?> adapter, final View view, final int index, final long id) {
        Intent intent = new Intent(report, MyEarningDetails.class);
        // The item comes from the list's current adapter by position, so that adapter must hold
        // MyEarning.EarningItem objects or this cast fails.
        MyEarning.EarningItem item = (MyEarning.EarningItem) report.reportList.getAdapter().getItem(index);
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
        // The report activity serves both as the intent's Context and as the component that starts
        // the details screen.
        report.startActivity(intent);
    }

    public ProfitReportItemClickListener(MemberProfitReport report) {
        this.report = report;
    }
}

package com.fennotro.reports;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the whole of a tapped fund request in a dialog, including what its row leaves out:
 * payment mode, payment date, process date and remark. Empty values are left out.
 */
public final class FundRequestItemClickListener implements AdapterView.OnItemClickListener {
    public final FundRequestSummary summary;

    public FundRequestItemClickListener(FundRequestSummary summary) {
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FundRequestSummary.FundRequestItem item = (FundRequestSummary.FundRequestItem) parent.getItemAtPosition(position);
        StringBuilder details = new StringBuilder();
        appendLine(details, "Amount", "\u20b9 " + item.amount);
        appendLine(details, "From bank", item.fromBank);
        appendLine(details, "To bank", item.toBank);
        appendLine(details, "Payment mode", item.paymentMode);
        appendLine(details, "Payment date", item.paymentDate);
        appendLine(details, "Request date", item.requestDate);
        appendLine(details, "Process date", item.processDate);
        appendLine(details, "Remark", item.remark);

        new AlertDialog.Builder(summary)
                .setTitle("Tx. No. " + item.txnNumber)
                .setMessage(details.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Adds "label: value" on its own line, unless the value is empty or "null".
     */
    public static void appendLine(StringBuilder details, String label, String value) {
        if (value == null || value.trim().equals("") || value.equals("null")) {
            return;
        }
        if (details.length() > 0) {
            details.append("\n");
        }
        details.append(label).append(": ").append(value);
    }
}

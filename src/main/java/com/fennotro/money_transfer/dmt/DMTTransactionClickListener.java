package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/**
 * Opens the details of one row of DMTTransactionHistory1, handing the whole row over as the
 * "Transaction" extra the details screen reads.
 */
public final class DMTTransactionClickListener implements View.OnClickListener {
    public final DMTTransactionHistory1.TransactionAdapter adapter;
    public final HashMap<String, String> transaction;

    public DMTTransactionClickListener(DMTTransactionHistory1.TransactionAdapter adapter, HashMap<String, String> transaction) {
        this.adapter = adapter;
        this.transaction = transaction;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(adapter.context, DMTTransactionHistoryDetails.class);
        intent.putExtra("Transaction", transaction);
        adapter.context.startActivity(intent);
    }
}

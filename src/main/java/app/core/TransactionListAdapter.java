/*
 * Shows a list of Transaction rows. For each row, getView inflates list_item_transaction, fills it
 * from the transaction's getters, and styles the status label and the transaction id by matching
 * the status string against the TransactionStatus2 codes. Tapping a row opens
 * TransactionHistoryDetails with that transaction and the isReportView flag, so the same adapter
 * serves both the report and the history screens.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;


import com.fennotro.data.Transaction;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.TransactionHistoryDetails;

import java.util.ArrayList;
import app.util.InputUtils;

public final class TransactionListAdapter extends ArrayAdapter<Transaction> {

    public int layoutResId;
    public Context context;
    public ArrayList<Transaction> transactions;
    public Boolean isReportView;

    public TransactionListAdapter(Context context, ArrayList<Transaction> transactionList, Boolean isReportView) {
        // The same list goes to ArrayAdapter, whose count decides how many positions getView is
        // asked for, and to transactions, which getView reads, so both stay in step.
        super(context, R.layout.list_item_transaction, transactionList);
        this.context = context;
        this.layoutResId = R.layout.list_item_transaction;
        this.transactions = transactionList;
        this.isReportView = isReportView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView.
        View listItem = LayoutInflater.from(context).inflate(layoutResId, null);

        ImageView imgIcon = listItem.findViewById(R.id.ivOperator);
        TextView tvStatus = listItem.findViewById(R.id.tvStatus);
        TextView tvNumber = listItem.findViewById(R.id.tvNumber);
        TextView tvAmount = listItem.findViewById(R.id.tvAmount);
        TextView tvOType = listItem.findViewById(R.id.tvOperator);
        TextView tvDate = listItem.findViewById(R.id.tvDate);
        TextView tvTransactionId = listItem.findViewById(R.id.tvTransactionID);

        final Transaction transaction = transactions.get(position);
        tvNumber.setText(transaction.getNumber());

        tvAmount.setText(transaction.getAmount());
        // Prefixes the id, so an id of 123 shows as "Tx. ID 123".
        tvTransactionId.setText("Tx. ID " + transaction.getTransactionID());
        tvDate.setText(transaction.getTransactionDateTime());
        tvOType.setText(transaction.getOperator());

        AppUtils.loadImage(context, imgIcon, transaction.getOperatorImage());

        // The status string is compared with each code's text: "1" is success, "2" failed, "3"
        // pending, "4" refund and "5" request. Any other value, for example "0", keeps the
        // layout's default label and colours, and a null status throws NullPointerException.
        if (transaction.getStatus().equals(TransactionStatus2.SUCCESS.toString())){
            InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.success);
            tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
            InputUtils.setTextColorRes(context, R.color.green, tvTransactionId);
        } else if (transaction.getStatus().equals(TransactionStatus2.FAILED.toString())){
            InputUtils.setStatusText(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);
            tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
            InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvTransactionId);
        } else if (transaction.getStatus().equals(TransactionStatus2.PENDING.toString())){
            InputUtils.setStatusText(context, R.color.yellow, tvStatus, R.string.pending);
            tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
            InputUtils.setTextColorRes(context, R.color.yellow, tvTransactionId);
        } else if (transaction.getStatus().equals(TransactionStatus2.REFUND.toString())){
            InputUtils.setStatusText(context, R.color.blue, tvStatus, R.string.refund);
            tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
            InputUtils.setTextColorRes(context, R.color.blue, tvTransactionId);
        } else if (transaction.getStatus().equals(TransactionStatus2.REQUEST.toString())){
            InputUtils.setStatusText(context, R.color.gray, tvStatus, R.string.request);
            tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
            InputUtils.setTextColorRes(context, R.color.gray, tvTransactionId);
        }

        // transaction is declared final so that this click listener can capture it and pass that
        // row's object to the details screen.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransactionHistoryDetails.class);
                intent.putExtra("Transaction", transaction);
                intent.putExtra("isReportView", isReportView);
                context.startActivity(intent);
            }
        });

        ViewUtils.applyClickEffect(listItem);
        return listItem;
    }
}

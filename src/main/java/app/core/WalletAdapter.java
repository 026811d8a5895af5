/*
 * Turns each wallet transaction into a list row. getView inflates a fresh row, fills in the date,
 * the signed amount and the running balance from the Wallet at that position, and shows a recharge
 * number only when one is set. It then picks a label, colour and icon by comparing the transaction
 * type string against CodeValue constants in a fixed if/else chain. Every matched branch ends in
 * imageViewIconChange, which paints the row's background view and tints the icon with one shared
 * colour. The adapter keeps its own reference to the same list it gives ArrayAdapter and reads
 * rows from it by position.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.data.Wallet;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import androidx.core.content.ContextCompat;


/**
 * ArrayAdapter subclass whose rows are built entirely in getView; the superclass supplies the item
 * count and the list bookkeeping.
 */
public final class WalletAdapter extends ArrayAdapter<Wallet> {

    /**
     * Source of the LayoutInflater and of every colour and string lookup made while building a
     * row.
     */
    public Context context;
    /**
     * Always R.layout.list_item_wallet, the same id passed to super(); every view id that getView
     * looks up must exist in that layout.
     */
    public int layoutResId;
    /**
     * The very list given to super(), so rows read here by position line up with the count
     * ArrayAdapter reports; changes made to it from outside the adapter need notifyDataSetChanged
     * before the list redraws.
     */
    public ArrayList<Wallet> wallets;

    /**
     * The layout id is fixed here instead of being a parameter; a null list would make every row
     * lookup in getView throw.
     */
    public WalletAdapter(Context context, ArrayList<Wallet> wallets) {
        super(context, R.layout.list_item_wallet, wallets);
        this.context = context;
        this.layoutResId = R.layout.list_item_wallet;
        this.wallets = wallets;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, with no parent and without using convertView, so
        // each row starts from the layout defaults and nothing set for an earlier position carries
        // over.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);

        // Plain view whose only role is to take the type colour as its background, through
        // imageViewIconChange.
        View viewTransactionBackground = view.findViewById(R.id.view);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView tvTransactionType = view.findViewById(R.id.tvTransactionType);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvBalance = view.findViewById(R.id.tvBalance);
        final TextView tvRechargeNumber = view.findViewById(R.id.tvRechargeNumber);
        // Hidden first and made visible below only when the entry has a recharge number; any
        // non-null value makes it visible, even an empty string.
        tvRechargeNumber.setVisibility(View.GONE);

        Wallet wallet = wallets.get(position);

        // imageResource is assigned only in branches that do not pass a drawable id directly,
        // while bgColor is assigned in every matched branch; neither is read after the chain.
        int imageResource;
        int bgColor;

        // The date text is shown exactly as the Wallet returns it; no formatting happens here.
        tvDate.setText(wallet.getTransactionDate());

        // compareTo returns -1, 0 or 1, so == 1 means the amount is above zero. Credit is checked
        // first, so an entry with credit 50.00 and debit 10.00 shows only "+ ₹ 50.00" in green. A
        // null credit amount throws NullPointerException here.
        if (wallet.getCreditAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            tvAmount.setText("+ ₹ " + wallet.getCreditAmount().toPlainString());
        } else if (wallet.getDebitAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvAmount.setText("- ₹ " + wallet.getDebitAmount().toPlainString());
        } else {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            tvAmount.setText("+ ₹ " + wallet.getCreditAmount().toPlainString());
        }

        // toPlainString avoids exponent notation, so a balance held as 1E+3 shows as "₹ 1000" and
        // not "₹ 1E+3".
        tvBalance.setText("₹ " + wallet.getBalance().toPlainString());

        if (wallet.getRechargeNumber() != null) {
            tvRechargeNumber.setText(wallet.getRechargeNumber());
            tvRechargeNumber.setVisibility(View.VISIBLE);
        }

        // Label, colour and icon follow the transaction type; unknown types keep the layout defaults.
        String transactionType = wallet.getTransactionType();

        // The first equal string wins, and a type must match a constant's toString value exactly,
        // case included. A null type throws NullPointerException because equals is called on it.
        if (transactionType.equals(CodeValue.RECHARGE.toString())) {
            tvTransactionType.setText(R.string.recharge);
            bgColor = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, R.drawable.ic_rupee);
        } else if (transactionType.equals(CodeValue.COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            bgColor = ContextCompat.getColor(context, android.R.color.holo_purple);
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, R.drawable.ic_discount);
        } else if (transactionType.equals(CodeValue.FUND_REQUEST.toString())) {
            tvTransactionType.setText(R.string.fund_request);
            bgColor = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
            imageResource = R.drawable.ic_baseline_add_circle_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.FUND_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.fund_transfer);
            bgColor = ContextCompat.getColor(context, R.color.colorPink);
            imageResource = R.drawable.ic_baseline_swap_horizontal_circle_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.MANUAL.toString())) {
            tvTransactionType.setText(R.string.manual);
            bgColor = ContextCompat.getColor(context, R.color.colorPurple);
            imageResource = R.drawable.ic_baseline_supervised_user_circle_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            bgColor = ContextCompat.getColor(context, R.color.colorViolet);
            imageResource = R.drawable.ic_surcharge;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.REFUND.toString())) {
            tvTransactionType.setText(R.string.refund);
            bgColor = ContextCompat.getColor(context, R.color.colorDarkGreen);
            imageResource = R.drawable.ic_refund;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.CASHBACK.toString())) {
            tvTransactionType.setText(R.string.cashback);
            bgColor = ContextCompat.getColor(context, R.color.brown);
            imageResource = R.drawable.ic_gift;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.refund_commission);
            bgColor = ContextCompat.getColor(context, R.color.yellow);
            imageResource = R.drawable.ic_baseline_assignment_return_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.REFUND_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.refund_surcharge);
            bgColor = ContextCompat.getColor(context, R.color.indigo);
            imageResource = R.drawable.ic_baseline_assignment_returned_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.DMT.toString())) {
            tvTransactionType.setText(R.string.dmt);
            bgColor = ContextCompat.getColor(context, R.color.colorPink);
            imageResource = R.drawable.ic_baseline_swap_horizontal_circle_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.DMT_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.dmt_commission);
            bgColor = ContextCompat.getColor(context, android.R.color.holo_purple);
            imageResource = R.drawable.ic_discount;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.DMT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.dmt_activation);
            bgColor = ContextCompat.getColor(context, R.color.colorPurple);
            imageResource = R.drawable.ic_baseline_supervised_user_circle_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.DMT_REFUND.toString())) {
            tvTransactionType.setText(R.string.dmt_refund);
            bgColor = ContextCompat.getColor(context, R.color.colorDarkGreen);
            imageResource = R.drawable.ic_refund;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.REFUND_DMT_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.dmt_refund_commission);
            bgColor = ContextCompat.getColor(context, R.color.yellow);
            imageResource = R.drawable.ic_baseline_assignment_return_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.ACCOUNT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.account_activation);
            bgColor = ContextCompat.getColor(context, R.color.olive);
            imageResource = R.drawable.ic_baseline_how_to_reg_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.BALANCE_CHECK.toString())) {
            tvTransactionType.setText(R.string.balance_check);
            bgColor = ContextCompat.getColor(context, R.color.red);
            imageResource = R.drawable.ic_baseline_account_balance_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.MONEY_TRANSACTION_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            bgColor = ContextCompat.getColor(context, android.R.color.holo_purple);
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, R.drawable.ic_discount);
        } else if (transactionType.equals(CodeValue.MONEY_TRANSACTION_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            bgColor = ContextCompat.getColor(context, R.color.colorViolet);
            imageResource = R.drawable.ic_surcharge;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.MONEY_TRANSACTION.toString())) {
            tvTransactionType.setText(R.string.cash_withdrawal);
            bgColor = ContextCompat.getColor(context, R.color.lime);
            imageResource = R.drawable.ic_baseline_forward_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.MONEY_TRANSACTION_STATEMENT.toString())) {
            tvTransactionType.setText(R.string.mini_statement);
            bgColor = ContextCompat.getColor(context, R.color.colorGreen1);
            imageResource = R.drawable.ic_baseline_list_alt_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.BANK_SETTLEMENT_DEBIT.toString())) {
            tvTransactionType.setText(R.string.settlement);
            bgColor = ContextCompat.getColor(context, R.color.aqua);
            imageResource = R.drawable.ic_outline_swap_vertical_circle_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.AEPS_CREDIT.toString())) {
            tvTransactionType.setText(R.string.aeps_credit);
            bgColor = ContextCompat.getColor(context, R.color.teal);
            imageResource = R.drawable.ic_baseline_add_box_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.ONLINE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.online_payment);
            bgColor = ContextCompat.getColor(context, R.color.blue_1);
            imageResource = R.drawable.ic_baseline_credit_card_40;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.SHOPPING_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.shopping_payment);
            bgColor = ContextCompat.getColor(context, R.color.navy);
            imageResource = R.drawable.ic_outline_shopping_cart_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.INTERNAL_PAYMENT_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer);
            bgColor = ContextCompat.getColor(context, R.color.fuchsia);
            imageResource = R.drawable.ic_internal_payment_transfer;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer_charges);
            bgColor = ContextCompat.getColor(context, R.color.purple);
            imageResource = R.drawable.ic_charges;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.DMT_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.dmt_surcharge);
            bgColor = ContextCompat.getColor(context, R.color.colorViolet);
            imageResource = R.drawable.ic_surcharge;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.PAN_APPLICATION.toString())) {
            tvTransactionType.setText(R.string.pan_application);
            bgColor = ContextCompat.getColor(context, R.color.dark_blue);
            imageResource = R.drawable.ic_card;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.REFUND_RECHARGE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.refund_recharge_payment);
            bgColor = ContextCompat.getColor(context, R.color.light_blue);
            imageResource = R.drawable.ic_baseline_directions_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.FORM_CHARGES.toString())) {
            tvTransactionType.setText(R.string.form_charges);
            bgColor = ContextCompat.getColor(context, R.color.yellow_1);
            imageResource = R.drawable.ic_rupee;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.FORM_CHARGES_REFUND.toString())) {
            tvTransactionType.setText(R.string.form_charges_refund);
            bgColor = ContextCompat.getColor(context, R.color.pink);
            imageResource = R.drawable.ic_rupees_charge_back;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.PAYMENT_GATEWAY_CHARGES.toString())) {
            tvTransactionType.setText(R.string.payment_gateway_charges);
            bgColor = ContextCompat.getColor(context, R.color.mediumvioletred);
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, R.drawable.ic_charges);
        } else if (transactionType.equals(CodeValue.MATM_TRANSACTION.toString())) {
            tvTransactionType.setText(R.string.matm_transaction);
            bgColor = ContextCompat.getColor(context, R.color.color1);
            imageResource = R.drawable.ic_cash_withdrawal;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.MATM_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.matm_commission);
            bgColor = ContextCompat.getColor(context, android.R.color.holo_purple);
            imageResource = R.drawable.ic_discount;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.MATM_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.matm_surcharge);
            bgColor = ContextCompat.getColor(context, R.color.colorViolet);
            imageResource = R.drawable.ic_surcharge;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.CANCELLATION_CHARGES.toString())) {
            tvTransactionType.setText(R.string.cancellation_charges);
            bgColor = ContextCompat.getColor(context, R.color.purple);
            imageResource = R.drawable.ic_charges;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.REFER_INCOME.toString())) {
            tvTransactionType.setText(R.string.refer_income);
            bgColor = ContextCompat.getColor(context, R.color.brown);
            imageResource = R.drawable.ic_refer;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.SHOPPING_PAYMENT_REFUND.toString())) {
            tvTransactionType.setText(R.string.shopping_payment_refund);
            bgColor = ContextCompat.getColor(context, R.color.colorDarkGreen);
            imageResource = R.drawable.ic_refund;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        } else if (transactionType.equals(CodeValue.DMT_SURCHARGE_REFUND.toString())) {
            tvTransactionType.setText(R.string.dmt_surcharge_refund);
            bgColor = ContextCompat.getColor(context, R.color.indigo);
            imageResource = R.drawable.ic_baseline_assignment_returned_24;
            imageViewIconChange(bgColor, viewTransactionBackground, imageView, imageResource);
        }
        // Never null; when no branch matched, the amount, balance and date are still filled in and
        // only the type-specific parts keep their layout values.
        return view;
    }

    /**
     * The single place where a type colour is applied, so within one branch the background strip
     * and the icon always get the same colour.
     */
    private void imageViewIconChange(int bgColor, View viewTransactionBackground, ImageView imageView, int drawableID) {
        // A solid colour replaces whatever background the layout gave this view.
        viewTransactionBackground.setBackgroundColor(bgColor);
        // The filter stays on the ImageView and also covers the drawable set on the next line, so
        // the icon is drawn in the row colour.
        imageView.setColorFilter(bgColor);
        imageView.setImageResource(drawableID);
    }
}

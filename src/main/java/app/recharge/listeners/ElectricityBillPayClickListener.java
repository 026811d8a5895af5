/*
 * Closes the dialog, then compares the balance read from amountField with the amount in the bill
 * screen's amount view, either showing a low-balance message or proceeding to pay with the
 * screen's payDetails.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;

import com.fennotro.recharge.ElectricityBill;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;

public final class ElectricityBillPayClickListener implements View.OnClickListener {

    public final ElectricityBill bill;
    public final AlertDialog dialog;
    public final TextView amountField;

    public ElectricityBillPayClickListener(ElectricityBill bill, AlertDialog dialog, TextView amountField) {
        this.bill = bill;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        
        BigDecimal walletBalance;
        // Text that is not a number falls back to zero instead of throwing; "abc" becomes 0.
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal availableBalance;
        // Same fallback: an unparseable amount is treated as zero, so an empty field never blocks
        // payment.
        try {
            availableBalance = new BigDecimal(bill.amountView.getText().toString().trim());
        } catch (Exception e) {
            availableBalance = BigDecimal.ZERO;
        }

        // Payment goes ahead when the first value is at least the second: 500 against 499.50 pays,
        // 100 against 250 shows the message, and compareTo treats 100 and 100.00 as equal.
        if (walletBalance.compareTo(availableBalance) < 0) {
            AppUtils.showMessage(bill, bill.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            bill.proceedToPay(bill.payDetails);
        }
    }
}

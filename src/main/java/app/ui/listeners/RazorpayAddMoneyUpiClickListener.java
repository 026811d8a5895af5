/*
 * Closes the given dialog and opens the Razorpay UPI add-money screen from the home fragment when
 * the bound view is clicked.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.fennotro.ui.HomeFragment;
import androidx.appcompat.app.AlertDialog;

public final class RazorpayAddMoneyUpiClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public RazorpayAddMoneyUpiClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before the new screen starts, so the dialog is not still open when the user
        // comes back.
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is detached at click time.
        Intent intent = new Intent(fragment.requireContext(), RazorpayAddMoneyUPI.class);
        fragment.startActivity(intent);
    }
}

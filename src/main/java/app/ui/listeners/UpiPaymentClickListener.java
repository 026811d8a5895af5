/*
 * Closes the given dialog and opens the UPI gateway payment screen from the home fragment when the
 * bound view is clicked.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.ui.HomeFragment;
import androidx.appcompat.app.AlertDialog;

public final class UpiPaymentClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public UpiPaymentClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed first, so the dialog is not still showing when the user returns to the home
        // fragment.
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is detached when the click
        // arrives.
        Intent intent = new Intent(fragment.requireContext(), UpiPayment.class);
        fragment.startActivity(intent);
    }
}

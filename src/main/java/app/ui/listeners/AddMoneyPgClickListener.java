/*
 * Closes the given dialog and opens the AddMoneyPG payment gateway screen from the home fragment
 * when the bound view is clicked.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.ui.HomeFragment;
import androidx.appcompat.app.AlertDialog;

public final class AddMoneyPgClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public AddMoneyPgClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before the new screen starts, so the dialog is gone when the user returns.
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is detached when this runs.
        Intent intent = new Intent(fragment.requireContext(), AddMoneyPG.class);
        fragment.startActivity(intent);
    }
}

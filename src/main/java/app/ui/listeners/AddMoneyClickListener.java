/*
 * Closes the given dialog and opens the AddMoney screen from the home fragment when the bound view
 * is clicked.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoney;
import androidx.appcompat.app.AlertDialog;

public final class AddMoneyClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public AddMoneyClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed first, so the dialog is not still open when the user comes back to the
        // fragment.
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the click arrives.
        Intent intent = new Intent(fragment.requireContext(), AddMoney.class);
        fragment.startActivity(intent);
    }
}

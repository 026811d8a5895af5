/*
 * Closes the given dialog and opens the AddMoneyICICI screen from the home fragment when the bound
 * view is clicked.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoneyICICI;
import androidx.appcompat.app.AlertDialog;

public final class AddMoneyIciciClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public AddMoneyIciciClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog goes first, so it is not still showing when the user returns to the home
        // fragment.
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment has been detached by the
        // time of the click.
        Intent intent = new Intent(fragment.requireContext(), AddMoneyICICI.class);
        fragment.startActivity(intent);
    }
}

/*
 * Closes the given dialog and opens the SelectUPIApp screen from the home fragment when the bound
 * view is clicked.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.SelectUPIApp;
import androidx.appcompat.app.AlertDialog;

public final class SelectUpiAppClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public SelectUpiAppClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog goes first, so it is not left showing over the fragment afterwards.
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is no longer attached.
        Intent intent = new Intent(fragment.requireContext(), SelectUPIApp.class);
        fragment.startActivity(intent);
    }
}

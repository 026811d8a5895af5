/*
 * Closes the given dialog and opens the FundRequest screen from the home fragment when the bound
 * view is clicked.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.FundRequest;
import androidx.appcompat.app.AlertDialog;

public final class FundRequestClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public FundRequestClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog goes first, so it is not still showing when the user comes back from the new
        // screen.
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is detached.
        Intent intent = new Intent(fragment.requireContext(), FundRequest.class);
        fragment.startActivity(intent);
    }
}

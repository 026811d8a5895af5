/*
 * Closes the given dialog and opens the CollectPayRequest screen from the home fragment when the
 * bound view is clicked.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.CollectPayRequest;
import androidx.appcompat.app.AlertDialog;

public final class CollectPayRequestClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public CollectPayRequestClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed first, so the dialog is not left open when the user returns to the home
        // fragment.
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is not attached at click
        // time.
        Intent intent = new Intent(fragment.requireContext(), CollectPayRequest.class);
        fragment.startActivity(intent);
    }
}

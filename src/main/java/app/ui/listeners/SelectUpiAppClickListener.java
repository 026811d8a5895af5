package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.SelectUPIApp;

/**
 * Dismisses the dialog before starting SelectUPIApp, so it is not still showing when the user
 * comes back.
 */
public final class SelectUpiAppClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final androidx.appcompat.app.b_2 dialog;

    public SelectUpiAppClickListener(HomeFragment fragment, androidx.appcompat.app.b_2 dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), SelectUPIApp.class);
        fragment.startActivity(intent);
    }
}

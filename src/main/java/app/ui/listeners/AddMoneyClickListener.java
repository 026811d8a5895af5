package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoney;

/**
 * Dismisses the dialog first, so it is gone when the user returns from AddMoney.
 */
public final class AddMoneyClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final androidx.appcompat.app.b_2 dialog;

    public AddMoneyClickListener(HomeFragment fragment, androidx.appcompat.app.b_2 dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), AddMoney.class);
        fragment.startActivity(intent);
    }
}

package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;
import com.fennotro.wallet.CollectPayRequest;

/**
 * Add-money option of the dynamic service screen: closes the options dialog and opens CollectPayRequest.
 */
public final class CollectRequestOptionListener implements View.OnClickListener {
    public final Service activity;
    public final AlertDialog dialog;

    public CollectRequestOptionListener(Service activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed first, so it is not showing when the user comes back.
        dialog.dismiss();
        Intent intent = new Intent(activity, CollectPayRequest.class);
        activity.startActivity(intent);
    }
}

package app.core;

import android.view.View;

import com.fennotro.data.Application;
import androidx.appcompat.app.AlertDialog;

/**
 * Click handler that only dismisses its dialog and never finishes an activity.
 */
public final class DismissOnClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissOnClickListener(Application application, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

}

/*
 * Closes the AlertDialog it was given when the view it is set on is clicked, whichever view fires
 * the click.
 */
package app.adis.ui;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class DialogDismissClickListener implements View.OnClickListener{
    public final AlertDialog dialog;
    public DialogDismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

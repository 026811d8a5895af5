/*
 * Dialog button handler that closes the dialog calling it, whatever button index arrives.
 */
package app.adis.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

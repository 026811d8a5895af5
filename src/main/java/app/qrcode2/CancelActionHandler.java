/*
 * Dismisses the dialog whose action it handles; the host passed in must be a ConfirmDialog, or the
 * cast throws.
 */
package app.qrcode2;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class CancelActionHandler implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}

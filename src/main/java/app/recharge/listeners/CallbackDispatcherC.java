/*
 * Closes a ConfirmDialog when its action fires; host must be a ConfirmDialog or the cast throws.
 */
package app.recharge.listeners;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;

public final class CallbackDispatcherC implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((ConfirmDialog) host).dismiss();
    }
}

package com.fennotro.profile;

/**
 * Closes the hosting dialog; any non-BaseDialog host throws ClassCastException.
 */
public final class DialogDismissAction implements dialog.BaseDialog.DialogActionListener {
    @Override
    public final void onAction(ui.DialogHost host) {
        ((dialog.BaseDialog) host).dismiss();
    }
}

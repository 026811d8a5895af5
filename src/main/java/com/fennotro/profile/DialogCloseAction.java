package com.fennotro.profile;

/**
 * Closes the host dialog; the host must be a BaseDialog.
 */
public final class DialogCloseAction implements dialog.BaseDialog.DialogActionListener {
    @Override
    public final void onAction(ui.DialogHost host) {
        ((dialog.BaseDialog) host).dismiss();
    }
}

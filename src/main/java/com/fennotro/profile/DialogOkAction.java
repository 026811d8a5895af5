package com.fennotro.profile;

/**
 * Dismisses its dialog; the host passed in must be a BaseDialog.
 */
public final class DialogOkAction implements dialog.BaseDialog.DialogActionListener {
    @Override
    public final void onAction(ui.DialogHost host) {
        ((dialog.BaseDialog) host).dismiss();
    }
}

package com.fennotro.profile;

/**
 * Only dismisses; the host given must be a BaseDialog.
 */
public final class DialogConfirmAction implements dialog.BaseDialog.DialogActionListener {
    @Override
    public final void onAction(ui.DialogHost host) {
        ((dialog.BaseDialog) host).dismiss();
    }
}

package com.fennotro.profile;

/**
 * Only dismisses the dialog; the host must be a BaseDialog instance.
 */
public final class DialogCancelAction implements dialog.BaseDialog.DialogActionListener {
    @Override
    public final void onAction(ui.DialogHost host) {
        ((dialog.BaseDialog) host).dismiss();
    }
}

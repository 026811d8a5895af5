package com.fennotro.profile;

/**
 * Dismisses the host dialog, which must be a BaseDialog.
 */
public final class DialogNeutralAction implements dialog.BaseDialog.DialogActionListener {
    @Override
    public final void onAction(ui.DialogHost host) {
        ((dialog.BaseDialog) host).dismiss();
    }
}

package com.fennotro;

import dialog.BaseDialog;
import host.DialogHost;

public final class UpgradeToPremiumCancelAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }
}

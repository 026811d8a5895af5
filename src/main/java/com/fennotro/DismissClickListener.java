package com.fennotro;

import dialog.BaseDialog;
import dialoginterface.DialogHost;

public final class DismissClickListener implements BaseDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }
}

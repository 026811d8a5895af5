/*
 * Button action that only dismisses its dialog, casting the DialogHost it gets to BaseDialog; the
 * exit prompt uses it for "no".
 */
package com.fennotro;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;


public final class DismissClickListener implements BaseDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }
}

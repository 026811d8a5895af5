/*
 * Button action that just dismisses its dialog, which must be a BaseDialog.
 */
package app.core;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;


public final class OkClickAction implements BaseDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }

}

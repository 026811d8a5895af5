package app.dialog;

import android.app.Dialog;

import app.dialog.base.DialogHost;

/**
 * A dialog whose buttons run DialogActionListeners.
 */
public class BaseDialog implements DialogHost {

    /** What a dialog button does when pressed. */
    public interface DialogActionListener {
        void onAction(DialogHost dialog);
    }

    public Dialog dialog;

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

package app.adis.ui;

import android.view.View;

/**
 * Click handler that only dismisses the dialog it was built with.
 */
public final class DialogDismissClickListener implements View.OnClickListener{
    public final androidx.appcompat.app.b_2 dialog;
    public DialogDismissClickListener(androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

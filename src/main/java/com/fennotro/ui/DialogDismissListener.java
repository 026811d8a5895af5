package com.fennotro.ui;

import android.view.View;

/**
 * Click handler whose only action is closing the given dialog.
 */
public final class DialogDismissListener implements View.OnClickListener {

    public final androidx.appcompat.app.b_2 dialog;

    public DialogDismissListener(androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

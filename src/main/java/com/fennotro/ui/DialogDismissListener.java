/*
 * Click handler whose only job is to dismiss the AlertDialog it was built with; the clicked view
 * is ignored.
 */
package com.fennotro.ui;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

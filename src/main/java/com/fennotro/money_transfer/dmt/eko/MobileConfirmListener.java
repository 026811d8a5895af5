/*
 * Handles the confirm button of a dialog: it closes the dialog, fills the name field with the
 * given name, and locks that field with a gray box.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.view.View;

import com.fennotro.shreerecharge.R;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class MobileConfirmListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final TextInputEditText nameField;
    public final TextInputLayout nameLayout;
    public final String name;

    public MobileConfirmListener(AlertDialog dialog, TextInputEditText nameField, TextInputLayout nameLayout, String name) {
        this.dialog = dialog;
        this.nameField = nameField;
        this.nameLayout = nameLayout;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        nameField.setText(name);
        // Disabling the field keeps the confirmed name as it was set, and the gray background
        // marks the field as read-only.
        nameField.setEnabled(false);
        nameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}

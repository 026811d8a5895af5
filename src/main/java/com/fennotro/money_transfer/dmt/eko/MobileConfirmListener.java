package com.fennotro.money_transfer.dmt.eko;

import android.view.View;

import com.fennotro.shreerecharge.R;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Confirms a looked-up name. It fills the beneficiary name, then disables the field and greys it
 * so the confirmed name cannot be edited.
 */
public final class MobileConfirmListener implements View.OnClickListener {
    public final EkoAddRecipient activity;
    public final AlertDialog dialog;
    public final String name;

    public MobileConfirmListener(EkoAddRecipient activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.beneficiaryNameField.setText(name);
        activity.beneficiaryNameField.setEnabled(false);
        activity.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}

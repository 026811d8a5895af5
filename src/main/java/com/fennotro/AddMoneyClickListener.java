/*
 * Click handler for a dialog option: it dismisses the AlertDialog it was built with, then opens
 * the AddMoney screen from HomeActivity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.AddMoney;

public final class AddMoneyClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;
    public final AlertDialog dialog;

    public AddMoneyClickListener(HomeActivity activity, AlertDialog dialog) {
        this.homeActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the new screen starts, so it is already closed when the
        // user returns to HomeActivity.
        this.dialog.dismiss();
        Intent intent = new Intent(this.homeActivity, AddMoney.class);
        this.homeActivity.startActivity(intent);
    }
}

package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

/**
 * Opens this app's Play Store listing through the market: scheme.
 */
public final class OpenPlayStoreListener implements BaseDialog.DialogActionListener {
    public final HomeActivity homeActivity;

    public OpenPlayStoreListener(HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
        try {
            homeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.fennotro.shreerecharge")));
        } catch (Exception e) {
            // When no app handles market: links, this is only logged.
            e.printStackTrace();
        }
    }
}

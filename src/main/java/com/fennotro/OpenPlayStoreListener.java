package com.fennotro;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's Play Store listing through the market: scheme.
 */
public final class OpenPlayStoreListener implements uf.c_2.a_2 {
    public final HomeActivity homeActivity;

    public OpenPlayStoreListener(HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void a(vf.a_2 dialog) {
        ((uf.c_2) dialog).a();
        try {
            homeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.fennotro.shreerecharge")));
        } catch (Exception e) {
            // When no app handles market: links, this is only logged.
            e.printStackTrace();
        }
    }
}

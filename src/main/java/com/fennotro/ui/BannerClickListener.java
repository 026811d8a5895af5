/*
 * Opens the banner's redirect link through an ACTION_VIEW intent started from the banner's
 * fragment, then closes the dialog that showed the banner.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class BannerClickListener implements View.OnClickListener {

    public final HomeFragmentNew.AlertImageTask banner;
    public final AlertDialog dialog;

    public BannerClickListener(HomeFragmentNew.AlertImageTask banner, AlertDialog dialog) {
        this.banner = banner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.redirectLink));
            banner.fragment.startActivity(intent);
            // Dismissal runs only after startActivity returns; if parsing or launching throws, the
            // stack trace is printed and the dialog stays open.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

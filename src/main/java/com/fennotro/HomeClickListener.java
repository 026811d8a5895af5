/*
 * Click handler that tells HomeActivity's Play Core AppUpdateManager to complete an update, which
 * installs a flexible update that has already been downloaded.
 */
package com.fennotro;

import android.view.View;
import com.google.android.play.core.appupdate.AppUpdateManager;

public final class HomeClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;

    public HomeClickListener(HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onClick(View view) {
        homeActivity.appUpdateManager.completeUpdate();
    }
}

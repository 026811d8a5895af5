/*
 * Play Core success callback for an app update check. When the store reports an available update
 * and an immediate update is allowed, it starts the full-screen immediate update flow from
 * HomeActivity with request code 2; otherwise it does nothing.
 */
package com.fennotro;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateManager;

public final class UpdateResolutionSuccessListener implements OnSuccessListener {
    public final HomeActivity homeActivity;

    public UpdateResolutionSuccessListener(HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onSuccess(Object state) {
        // This raw listener receives an Object, so it is cast to AppUpdateInfo; any other type
        // would throw ClassCastException.
        AppUpdateInfo info = (AppUpdateInfo) state;
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // A failure to launch the flow is logged and ignored, and the app keeps running on its
            // current version.
            try {
                homeActivity.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, homeActivity, 2);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}

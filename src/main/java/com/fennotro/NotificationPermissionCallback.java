package com.fennotro;

import androidx.activity.result.ActivityResultCallback;

import app.core.AppUtils;

/**
 * Receives the answer to the notification permission request HomeActivity makes at start-up. A
 * denial is reported in a message.
 */
public final class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {
    public final HomeActivity activity;

    public NotificationPermissionCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        // A null result throws on unboxing. Only a denial shows the toast.
        if (!granted) {
            AppUtils.showMessage(activity, "Permission Denied! You will not be able to view notifications.");
        }
    }
}

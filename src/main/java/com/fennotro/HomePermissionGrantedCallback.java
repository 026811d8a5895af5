/*
 * Dialog action that dismisses the dialog and then asks the system for the notification-posting
 * permission on behalf of HomeActivity.
 */
package com.fennotro;

import android.Manifest;
import androidx.core.app.ActivityCompat;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class HomePermissionGrantedCallback implements ConfirmDialog.DialogActionListener {

  public final HomeActivity activity;

  public HomePermissionGrantedCallback(HomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAction(DialogHost dialogHost) {
    ConfirmDialog dialog = (ConfirmDialog) dialogHost;
    dialog.dismiss();

    // The result comes back to HomeActivity's permission callback tagged with request code 999.
    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 999);
  }
}

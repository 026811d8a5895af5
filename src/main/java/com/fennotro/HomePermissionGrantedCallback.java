package com.fennotro;

import android.Manifest;

import dialogs.ConfirmDialog;
import dialogbase.DialogHost;
import permissions.PermissionRequester;

/**
 * Closes the dialog, then asks for the notification permission. Request code 999 identifies this
 * request in the activity's permission result.
 */
public final class HomePermissionGrantedCallback implements ConfirmDialog.DialogActionListener {

  public final HomeActivity activity;

  public HomePermissionGrantedCallback(HomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAction(DialogHost dialogHost) {
    ConfirmDialog dialog = (ConfirmDialog) dialogHost;
    dialog.dismiss();

    PermissionRequester.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 999);
  }
}

/*
 * Dialog action for the home screen that dismisses the dialog. It closes HomeActivity only when
 * its updateCheckEnabled flag is true; otherwise the screen stays open.
 */
package com.fennotro;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class HomeExitOnPermissionCallback implements ConfirmDialog.DialogActionListener {

  public final HomeActivity activity;

  public HomeExitOnPermissionCallback(HomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAction(DialogHost dialogHost) {
    ConfirmDialog dialog = (ConfirmDialog) dialogHost;
    dialog.dismiss();

    if (activity.updateCheckEnabled) activity.finish();
  }
}

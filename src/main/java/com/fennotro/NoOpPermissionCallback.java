/*
 * Does nothing beyond closing the ConfirmDialog that hosts it, leaving the caller's state
 * unchanged.
 */
package com.fennotro;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class NoOpPermissionCallback implements ConfirmDialog.DialogActionListener {
  @Override
  public final void onAction(DialogHost dialogHost) {
    ConfirmDialog dialog1 = (ConfirmDialog) dialogHost;
    dialog1.dismiss();
  }
}

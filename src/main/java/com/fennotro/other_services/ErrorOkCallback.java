/*
 * Dismisses the ConfirmDialog that calls it, and is used as the OK button of the decryption-error
 * dialog in MemberUpdateResponseListener.
 */
package com.fennotro.other_services;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final
class ErrorOkCallback implements ConfirmDialog.DialogActionListener{
	public ErrorOkCallback(){  }
	@Override
	public final void onAction(DialogHost host){ ((ConfirmDialog)host).dismiss(); }
}

/*
 * Click handler that closes the given dialog and then finishes the Broadband activity behind it.
 */
package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Broadband;
import androidx.appcompat.app.AlertDialog;

public final class BroadbandDismissListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final Broadband broadband;

	public BroadbandDismissListener(Broadband broadband, AlertDialog dialog) {
		this.broadband = broadband;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The dialog is closed first, so it is not left showing on an activity that is finishing.
		dialog.dismiss();
		broadband.finish();
	}
}

package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Broadband;

/**
 * Closing the dialog also finishes the Broadband screen behind it.
 */
public final class BroadbandDismissListener implements View.OnClickListener {

	public final androidx.appcompat.app.b_2 dialog;
	public final Broadband broadband;

	public BroadbandDismissListener(Broadband broadband, androidx.appcompat.app.b_2 dialog) {
		this.broadband = broadband;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		broadband.finish();
	}
}

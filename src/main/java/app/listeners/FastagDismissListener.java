package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Fastag;

/**
 * Closing the dialog also finishes the Fastag screen behind it.
 */
public final class FastagDismissListener implements View.OnClickListener {

	public final androidx.appcompat.app.b_2 dialog;
	public final Fastag fastag;

	public FastagDismissListener(Fastag fastag, androidx.appcompat.app.b_2 dialog) {
		this.fastag = fastag;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		fastag.finish();
	}
}

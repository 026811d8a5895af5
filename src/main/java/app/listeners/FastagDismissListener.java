/*
 * Click handler that closes the given dialog and then finishes the Fastag activity behind it.
 */
package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Fastag;
import androidx.appcompat.app.AlertDialog;

public final class FastagDismissListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final Fastag fastag;

	public FastagDismissListener(Fastag fastag, AlertDialog dialog) {
		this.fastag = fastag;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The dialog is closed before finish(), so it does not stay open on an activity that is
		// finishing.
		dialog.dismiss();
		fastag.finish();
	}
}

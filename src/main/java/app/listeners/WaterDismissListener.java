/*
 * Click handler that closes the given dialog and then finishes the Water activity behind it.
 */
package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Water;
import androidx.appcompat.app.AlertDialog;

public final class WaterDismissListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final Water water;

	public WaterDismissListener(Water water, AlertDialog dialog) {
		this.water = water;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The dialog is closed before finish(), so no dialog stays up on a finishing activity.
		dialog.dismiss();
		water.finish();
	}

}

/*
 * Click handler that closes the given dialog and then finishes the GiftVouchers activity behind
 * it.
 */
package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.GiftVouchers;
import androidx.appcompat.app.AlertDialog;

public final class GiftVouchersDismissListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final GiftVouchers vouchers;

	public GiftVouchersDismissListener(GiftVouchers vouchers, AlertDialog dialog) {
		this.vouchers = vouchers;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Closing the dialog before finish() keeps it from remaining on an activity that is
		// finishing.
		dialog.dismiss();
		vouchers.finish();
	}
}

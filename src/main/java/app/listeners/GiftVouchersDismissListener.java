package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.GiftVouchers;

/**
 * Closing the dialog also finishes the GiftVouchers screen behind it.
 */
public final class GiftVouchersDismissListener implements View.OnClickListener {

	public final androidx.appcompat.app.b_2 dialog;
	public final GiftVouchers vouchers;

	public GiftVouchersDismissListener(GiftVouchers vouchers, androidx.appcompat.app.b_2 dialog) {
		this.vouchers = vouchers;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		vouchers.finish();
	}
}

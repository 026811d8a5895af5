package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;

/**
 * J32: a gift voucher of one of the brand's denominations bought (GIFT_VOUCHER_RECHARGE_URL); an
 * amount that is no denomination is refused. GiftVouchers is the screen the report's repeat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftVouchersTest extends BackendTestBase {

    static GiftVouchersConfirm confirm(GiftVouchers vouchers, String amount) {
        vouchers.amountInput.setText(amount);
        vouchers.onProceedClick(null);
        return MobileRechargeTest.open(vouchers, GiftVouchersConfirm.class);
    }

    @Test
    public void voucherOfADenominationBought() {
        GiftVouchers vouchers = BroadbandTest.open(GiftVouchers.class);
        waitFor(() -> vouchers.operators.size() == 2);
        BroadbandTest.pickOperator(vouchers, vouchers.operatorInput, 0);
        vouchers.onProceedClick(null);
        assertEquals(vouchers.getString(R.string.please_enter_whatsapp_number), vouchers.numberInput.getError().toString());
        vouchers.numberInput.setText("9876512345");

        GiftVouchersConfirm odd = confirm(vouchers, "300");
        odd.onConfirmClick(odd.confirmButton);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("gift_voucher_recharge_url:")));
        assertEquals(0, backend.transactions.size());

        GiftVouchersConfirm confirm = confirm(vouchers, "250");
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Gift Vouchers", backend.transactions.get(0).optString("service"));
        assertEquals(4750.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(vouchers.getString(R.string.recharge_request_submitted), BroadbandTest.resultTitle(vouchers, confirm, 7001));
    }
}

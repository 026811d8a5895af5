/*
 * Buys a gift voucher by repeating an earlier transaction: the repeat opens the voucher form
 * already set to the brand. A blank WhatsApp number must leave an error on the number field. A
 * filled number leads to the confirm screen, and the PIN step is driven by the shared broadband
 * helper, which returns the message the app shows.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import com.fennotro.shreerecharge.R;

/**
 * A gift voucher of one of the brand's denominations bought (GIFT_VOUCHER_RECHARGE_URL), from
 * the repeat of an earlier one; an empty WhatsApp number is refused on the form.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftVouchersTest extends BackendTestBase {

    @Test
    public void voucherOfADenominationBought() {
        GiftVouchers vouchers = BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "9822012345"), GiftVouchers.class, "211");
        assertEquals("Amazon Pay Gift Card", vouchers.operatorInput.getText().toString());
        vouchers.numberInput.setText("");
        vouchers.proceedButton.performClick();
        // The refusal shows up as the field's error, and the test goes straight on with the same
        // form.
        assertEquals(vouchers.getString(R.string.please_enter_whatsapp_number), vouchers.numberInput.getError().toString());

        vouchers.numberInput.setText("9822012345");
        vouchers.proceedButton.performClick();
        GiftVouchersConfirm confirm = MobileRechargeTest.open(vouchers, GiftVouchersConfirm.class);
        assertEquals(vouchers.getString(R.string.recharge_request_submitted), BroadbandTest.confirmed(vouchers, confirm, confirm.confirmButton, "2468", 7001));
        // The purchase reaches the backend asynchronously, so the test waits for exactly one
        // transaction before it reads that transaction's service and the retailer's balance.
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Gift Vouchers", backend.transactions.get(0).optString("service"));
        assertEquals(2250.0, backend.retailer("9765432100").balance, 0.001);
    }
}

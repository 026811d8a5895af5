/*
 * Buys a Google Play code by repeating an earlier transaction: the repeat opens the form already
 * set to the product. A blank WhatsApp number must leave an error on the number field. A filled
 * number leads to the confirm screen, and the PIN step is driven by the shared broadband helper,
 * which returns the message the app shows.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.shreerecharge.R;

/**
 * A Google Play code of one of its denominations bought (GOOGLE_PLAY_RECHARGE), from the
 * repeat of an earlier one; an empty WhatsApp number is refused on the form.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest extends BackendTestBase {

    @Test
    public void codeOfADenominationBought() {
        GooglePlayStore store = BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "9765432100"), GooglePlayStore.class, "181");
        assertEquals("Google Play Gift Code", store.operatorInput.getText().toString());
        store.numberInput.setText("");
        store.proceedButton.performClick();
        // The refusal shows up as the field's error, and the test goes straight on with the same
        // form.
        assertEquals(store.getString(R.string.please_enter_whatsapp_number), store.numberInput.getError().toString());

        store.numberInput.setText("9765432100");
        store.proceedButton.performClick();
        GooglePlayStoreConfirm confirm = MobileRechargeTest.open(store, GooglePlayStoreConfirm.class);
        assertEquals(store.getString(R.string.recharge_request_submitted), BroadbandTest.confirmed(store, confirm, confirm.confirmButton, "2468", 7001));
        // The purchase reaches the backend asynchronously, so the test waits for exactly one
        // transaction before it reads that transaction's service and the retailer's balance.
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Google Play", backend.transactions.get(0).optString("service"));
        assertEquals(2200.0, backend.retailer("9765432100").balance, 0.001);
    }
}

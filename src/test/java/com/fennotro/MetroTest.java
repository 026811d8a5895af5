/*
 * Recharges a metro card by repeating an earlier recharge from a retailer's home. An empty card
 * number is first submitted to see the field error, then the real number goes through
 * MetroConfirm. Success is checked by the returned message, one backend transaction with service
 * "Metro" and the retailer's wallet balance.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.MetroConfirm;
import com.fennotro.shreerecharge.R;

/**
 * A metro card recharged (METRO_RECHARGE) from the wallet, from the repeat of an earlier
 * recharge; an empty card number is refused on the form.
 */
@RunWith(RobolectricTestRunner.class)
public class MetroTest extends BackendTestBase {

    @Test
    public void cardRecharged() {
        // The repeat of this card's earlier recharge fills the operator and the amount "221".
        Metro metro = BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "MC1234567890"), Metro.class, "221");
        assertEquals("Mumbai Metro One", metro.operatorInput.getText().toString());
        metro.numberInput.setText("");
        metro.proceedButton.performClick();
        assertEquals(metro.getString(R.string.please_enter_card_number), metro.numberInput.getError().toString());

        metro.numberInput.setText("MC1234567890");
        metro.proceedButton.performClick();
        MetroConfirm confirm = MobileRechargeTest.open(metro, MetroConfirm.class);
        // confirmed presses the confirm button with the given PIN and returns the message the
        // recharge screen shows.
        assertEquals(metro.getString(R.string.recharge_request_submitted), BroadbandTest.confirmed(metro, confirm, confirm.confirmButton, "2468", 7001));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Metro", backend.transactions.get(0).optString("service"));
        assertEquals(2300.0, backend.retailer("9765432100").balance, 0.001);
    }
}

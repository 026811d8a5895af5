package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.shreerecharge.R;

/**
 * J33: a Google Play code of one of its denominations bought (GOOGLE_PLAY_RECHARGE); another amount
 * is refused. GooglePlayStore is the screen the report's repeat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest extends BackendTestBase {

    static GooglePlayStoreConfirm confirm(GooglePlayStore store, String amount) {
        store.amountInput.setText(amount);
        store.onProceedClick(null);
        return MobileRechargeTest.open(store, GooglePlayStoreConfirm.class);
    }

    @Test
    public void codeOfADenominationBought() {
        GooglePlayStore store = BroadbandTest.open(GooglePlayStore.class);
        waitFor(() -> store.operators.size() == 10);
        BroadbandTest.pickOperator(store, store.operatorInput, 9);
        assertEquals("Google Play Gift Code", store.operatorInput.getText().toString());
        store.onProceedClick(null);
        assertEquals(store.getString(R.string.please_enter_whatsapp_number), store.numberInput.getError().toString());
        store.numberInput.setText("9876512345");

        GooglePlayStoreConfirm odd = confirm(store, "250");
        odd.onConfirmClick(odd.confirmButton);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("google_play_recharge:")));
        assertEquals(0, backend.transactions.size());

        GooglePlayStoreConfirm confirm = confirm(store, "300");
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Google Play", backend.transactions.get(0).optString("service"));
        assertEquals(4700.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(store.getString(R.string.recharge_request_submitted), BroadbandTest.resultTitle(store, confirm, 7001));
    }
}

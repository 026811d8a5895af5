package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.Landline;
import com.fennotro.recharge.LandlineBillConfirm;
import com.fennotro.shreerecharge.R;

/**
 * J29: a landline bill paid from the wallet through the payment menu (LANDLINE_RECHARGE); an empty
 * number, an amount other than the bill's and a low balance are refused. Landline is the screen the
 * report's repeat opens for a landline transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class LandlineTest extends BackendTestBase {

    static LandlineBillConfirm confirm(Landline landline, String amount) {
        landline.amountInput.setText(amount);
        landline.onProceedClick(null);
        return MobileRechargeTest.open(landline, LandlineBillConfirm.class);
    }

    @Test
    public void billPaidFromTheWallet() {
        Landline landline = BroadbandTest.open(Landline.class);
        waitFor(() -> landline.operators.size() == 3);
        BroadbandTest.pickOperator(landline, landline.operatorInput, 1);
        assertEquals("MTNL Delhi", landline.operatorInput.getText().toString());
        landline.stdCodeInput.setText("011");
        landline.onProceedClick(null);
        assertEquals(landline.getString(R.string.please_enter_landline_number), landline.landlineNumberInput.getError().toString());
        landline.landlineNumberInput.setText("23456789");

        LandlineBillConfirm confirm = confirm(landline, "745");
        MobileRechargeTest.payFromWallet(confirm, () -> confirm.onConfirmClick(confirm.confirmButton), false);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Landline", backend.transactions.get(0).optString("service"));
        assertEquals(4255.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(landline.getString(R.string.bill_payment_request_submitted), BroadbandTest.resultTitle(landline, confirm, 6001));
    }

    @Test
    public void wrongAmountAndLowBalanceAreRefused() {
        Landline landline = BroadbandTest.open(Landline.class);
        waitFor(() -> landline.operators.size() == 3);
        BroadbandTest.pickOperator(landline, landline.operatorInput, 1);
        landline.stdCodeInput.setText("011");
        landline.landlineNumberInput.setText("23456789");
        LandlineBillConfirm wrong = confirm(landline, "700");
        MobileRechargeTest.payFromWallet(wrong, () -> wrong.onConfirmClick(wrong.confirmButton), false);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("landline_recharge:")));
        assertEquals(0, backend.transactions.size());

        backend.retailer("9876543210").balance = 100;
        LandlineBillConfirm low = confirm(landline, "745");
        MobileRechargeTest.payFromWallet(low, () -> low.onConfirmClick(low.confirmButton), false);
        assertEquals(low.getString(R.string.your_wallet_balance_is_low), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.transactions.size());
    }
}

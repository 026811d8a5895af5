package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.SelectOperator;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.shreerecharge.R;

/**
 * J30: a broadband bill fetched (BROADBAND_BILL_INFO) and paid (BROADBAND_RECHARGE); an unknown
 * number, an amount other than the bill's and a low balance are refused. Broadband is the screen
 * the report's repeat opens for a broadband transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadbandTest extends BackendTestBase {

    /** A bill screen of the seed's retailer, with the PIN check off. */
    static <T extends android.app.Activity> T open(Class<T> type) {
        HomeDashboardTest.loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Taps the screen's operator field and picks the operator at this position in SelectOperator. */
    static void pickOperator(android.app.Activity screen, android.view.View operatorField, int position) {
        operatorField.performClick();
        SelectOperator picker = MobileRechargeTest.open(screen, SelectOperator.class);
        picker.gridView.getAdapter().getView(position, null, picker.gridView).performClick();
        MobileRechargeTest.returnResult(screen, picker, 9876);
    }

    /** Hands the confirm screen's result back and returns the title of the dialog the screen shows. */
    static String resultTitle(android.app.Activity screen, android.app.Activity confirm, int requestCode) {
        Dialog before = ShadowDialog.getLatestDialog();
        MobileRechargeTest.returnResult(screen, confirm, requestCode);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(true, done != before);
        return ((TextView) done.findViewById(R.id.tvTitle)).getText().toString();
    }

    static Broadband withOperator(int position) {
        Broadband broadband = open(Broadband.class);
        waitFor(() -> broadband.operators.size() == 2);
        pickOperator(broadband, broadband.operatorInput, position);
        broadband.mobileNumberInput.setText("9876512345");
        return broadband;
    }

    @Test
    public void billFetchedAndPaid() {
        Broadband broadband = withOperator(0);
        assertEquals("Airtel Xstream Fiber", broadband.operatorInput.getText().toString());
        broadband.onViewInfoClick(null);
        assertEquals(broadband.getString(R.string.please_enter_customer_id), broadband.broadbandNumber.getError().toString());

        broadband.broadbandNumber.setText("0221234567");
        broadband.onViewInfoClick(null);
        BroadbandConfirm confirm = MobileRechargeTest.open(broadband, BroadbandConfirm.class);
        assertEquals("Rahul Verma", confirm.customerNameView.getText().toString());
        assertEquals("999.00", confirm.amountInput.getText().toString());

        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("BroadBand", backend.transactions.get(0).optString("service"));
        assertEquals(4001.0, backend.retailer("9876543210").balance, 0.001);

        assertEquals(broadband.getString(R.string.recharge_request_submitted), resultTitle(broadband, confirm, 7001));
    }

    @Test
    public void unknownNumberWrongAmountAndLowBalanceAreRefused() {
        Broadband broadband = withOperator(0);
        broadband.broadbandNumber.setText("0229999999");
        broadband.onViewInfoClick(null);
        waitFor(() -> "Bill not found for this number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The billed number with an amount other than the bill's, then with none, then on a low wallet
        broadband.broadbandNumber.setText("0221234567");
        broadband.amountInput.setText("500");
        broadband.onProceedClick(null);
        BroadbandConfirm wrong = MobileRechargeTest.open(broadband, BroadbandConfirm.class);
        wrong.onConfirmClick(wrong.confirmButton);
        broadband.amountInput.setText("");
        broadband.onProceedClick(null);
        BroadbandConfirm empty = MobileRechargeTest.open(broadband, BroadbandConfirm.class);
        empty.onConfirmClick(empty.confirmButton);
        assertEquals(empty.getString(R.string.please_enter_amount), empty.amountInput.getError().toString());
        backend.retailer("9876543210").balance = 100;
        empty.amountInput.setText("999");
        empty.onConfirmClick(empty.confirmButton);
        waitFor(() -> backend.log.stream().filter(l -> l.startsWith("broadband_recharge:")).count() == 2);
        assertEquals(0, backend.transactions.size());
        assertEquals(100.0, backend.retailer("9876543210").balance, 0.001);
    }
}

/*
 * Pays a postpaid mobile bill. MobileActivity is opened from the picker's first postpaid operator,
 * the bill is fetched for the entered number, and MobileRechargeConfirm pays the fetched amount
 * from the wallet with the PIN. A number with no bill due gets a toast and no confirm screen. The
 * backend's transaction list and the retailer's balance then show a single payment of the fetched
 * amount.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.shreerecharge.R;

/**
 * From the search screen's postpaid tile and its operator picker, a postpaid number's bill fetched (BILL_FETCH) and paid from the wallet with the PIN; a number without a
 * bill is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class PostpaidBillTest extends BackendTestBase {

    @Test
    public void billFetchedAndPaid() {
        // The search screen's postpaid tile opens the operator picker, whose tap opens the form
        MobileActivity mobile = AllServicesTest.open(MobileActivity.class, MobileRechargeTest.pickOperator("Postpaid-Mobile", 0));
        // The circles and the postpaid operators load asynchronously, and both lists must arrive
        // before the bill button and operator id are read.
        waitFor(() -> mobile.circles.size() == 4 && mobile.postpaidOperators.size() == 2);
        assertEquals(View.VISIBLE, mobile.postpaidBillButton.getVisibility());
        assertEquals("21", mobile.operatorIdView.getText().toString());

        mobile.circleInput.performClick();
        SelectCircle circles = MobileRechargeTest.open(mobile, SelectCircle.class);
        circles.listView.getAdapter().getView(0, null, circles.listView).performClick();
        // SelectCircle's result is passed back by hand under request code 1654, which fills both
        // the operator and circle fields.
        MobileRechargeTest.returnResult(mobile, circles, 1654);
        assertEquals("Airtel Postpaid", mobile.operatorInput.getText().toString());
        assertEquals("Maharashtra & Goa", mobile.circleInput.getText().toString());

        mobile.mobileInput.setText("9812345679");
        // The typed 100 is not what gets paid: the confirm screen carries the fetched bill of
        // 649.00 instead.
        mobile.amountInput.setText("100");
        mobile.postpaidBillButton.performClick();
        waitFor(() -> "No bill due for this number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        mobile.mobileInput.setText("9812345678");
        mobile.postpaidBillButton.performClick();
        MobileRechargeConfirm confirm = MobileRechargeTest.open(mobile, MobileRechargeConfirm.class);
        assertEquals("Suresh Patil", confirm.customerNameView.getText().toString());
        assertEquals("649.00", confirm.amountInput.getText().toString());

        MobileRechargeTest.payFromWallet(confirm, confirm.confirmButton, "1234");
        waitFor(confirm::isFinishing);
        // The confirm screen's result goes back under request code 2001, after which
        // MobileActivity shows the submitted dialog.
        MobileRechargeTest.returnResult(mobile, confirm, 2001);
        assertEquals(mobile.getString(R.string.recharge_request_submitted), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Postpaid-Mobile", backend.transactions.get(0).optString("service"));
        assertEquals("Airtel Postpaid", backend.transactions.get(0).optString("operator_name"));
        assertEquals("649.00", backend.transactions.get(0).optString("amount"));
        // 4351.00 + 649.00 = 5000.00, so the wallet was charged the fetched bill once and not the
        // typed 100.
        assertEquals(4351.0, backend.retailer("9876543210").balance, 0.001);
    }
}

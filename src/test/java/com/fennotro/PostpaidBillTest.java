package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;

/**
 * J21: from the search screen's postpaid tile and its operator picker, a postpaid number's bill fetched (BILL_FETCH) and paid from the wallet; a number without a
 * bill is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class PostpaidBillTest extends BackendTestBase {

    @Test
    public void billFetchedAndPaid() {
        HomeDashboardTest.loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        // The search screen's postpaid tile opens the operator picker, whose tap opens the form
        ServicesSearchActivity search = AllServicesTest.openSearch();
        AllServicesTest.tile(search.servicesGrid, "Postpaid-Mobile").performClick();
        SelectOperator operators = AllServicesTest.open(SelectOperator.class, nextStarted());
        waitFor(() -> operators.gridView.getAdapter().getCount() == 2);
        operators.gridView.getAdapter().getView(0, null, operators.gridView).performClick();
        MobileActivity mobile = AllServicesTest.open(MobileActivity.class, shadowOf(operators).getNextStartedActivity());
        waitFor(() -> mobile.circles.size() == 4 && mobile.postpaidOperators.size() == 2);
        assertEquals(View.VISIBLE, mobile.postpaidBillButton.getVisibility());
        assertEquals("31", mobile.operatorIdView.getText().toString());

        mobile.circleInput.performClick();
        SelectCircle circles = MobileRechargeTest.open(mobile, SelectCircle.class);
        circles.listView.getAdapter().getView(0, null, circles.listView).performClick();
        MobileRechargeTest.returnResult(mobile, circles, 1654);
        assertEquals("Airtel Postpaid", mobile.operatorInput.getText().toString());
        assertEquals("Maharashtra & Goa", mobile.circleInput.getText().toString());

        mobile.mobileInput.setText("9812345679");
        mobile.amountInput.setText("100");
        mobile.onViewBillClick(mobile.postpaidBillButton);
        waitFor(() -> "No bill due for this number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        mobile.mobileInput.setText("9812345678");
        mobile.onViewBillClick(mobile.postpaidBillButton);
        MobileRechargeConfirm confirm = MobileRechargeTest.open(mobile, MobileRechargeConfirm.class);
        assertEquals("Suresh Patil", confirm.customerNameView.getText().toString());
        assertEquals("649.00", confirm.amountInput.getText().toString());

        MobileRechargeTest.payFromWallet(confirm, false);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Postpaid-Mobile", backend.transactions.get(0).optString("service"));
        assertEquals("649.00", backend.transactions.get(0).optString("amount"));
        assertEquals(4351.0, backend.retailer("9876543210").balance, 0.001);
    }
}

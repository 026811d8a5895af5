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
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;

/**
 * J36: a utility bill paid (UTILITIES_PAYMENT) from the wallet; an empty number and amount are
 * refused on the form. UtilitiesPayments is the screen the report's repeat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesPaymentsTest extends BackendTestBase {

    @Test
    public void billPaid() {
        UtilitiesPayments utilities = BroadbandTest.open(UtilitiesPayments.class);
        waitFor(() -> utilities.operators.size() == 1);
        BroadbandTest.pickOperator(utilities, utilities.operatorInput, 0);
        utilities.onProceedClick(null);
        assertEquals(utilities.getString(R.string.please_enter_number), utilities.numberInput.getError().toString());
        utilities.numberInput.setText("PT0042177");
        utilities.onProceedClick(null);
        assertEquals(utilities.getString(R.string.please_enter_coupon_amount), utilities.amountInput.getError().toString());

        utilities.amountInput.setText("350");
        utilities.onProceedClick(null);
        UtilitiesPaymentsConfirm confirm = MobileRechargeTest.open(utilities, UtilitiesPaymentsConfirm.class);
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Utilities Payments", backend.transactions.get(0).optString("service"));
        assertEquals(4650.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(utilities.getString(R.string.recharge_request_submitted), BroadbandTest.resultTitle(utilities, confirm, 7001));
    }
}

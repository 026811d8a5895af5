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

import com.fennotro.recharge.Gas;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;

/**
 * J27: a gas bill fetched (VIEW_BILL) and paid (GAS_RECHARGE); a customer without a bill, an amount
 * other than the bill's and a low balance are refused. Gas is the screen the report's repeat opens
 * for a gas transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class GasTest extends BackendTestBase {

    /** Gas with the stand-in's operators loaded and the one at this position chosen. */
    static Gas withOperator(int position) {
        HomeDashboardTest.loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        Gas gas = Robolectric.buildActivity(Gas.class).setup().get();
        waitFor(() -> gas.operatorList.size() == 3);
        gas.operatorField.performClick();
        SelectOperator picker = MobileRechargeTest.open(gas, SelectOperator.class);
        picker.gridView.getAdapter().getView(position, null, picker.gridView).performClick();
        MobileRechargeTest.returnResult(gas, picker, 9876);
        return gas;
    }

    @Test
    public void billFetchedAndPaid() {
        HomeDashboardTest.loggedIn();
        Gas empty = Robolectric.buildActivity(Gas.class).setup().get();
        empty.onViewBillClick(null);
        assertEquals(empty.getString(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());

        Gas gas = withOperator(1);
        assertEquals("Indraprastha Gas", gas.operatorField.getText().toString());
        gas.onViewBillClick(null);
        assertEquals(gas.getString(R.string.please_enter_customer_id), gas.customerIdField.getError().toString());

        gas.customerIdField.setText("7000123456");
        gas.onViewBillClick(null);
        GasBillConfirm confirm = MobileRechargeTest.open(gas, GasBillConfirm.class);
        assertEquals("Meena Iyer", confirm.nameText.getText().toString());
        assertEquals("Shree Gas Agency", confirm.distributorNameText.getText().toString());
        assertEquals("1103.50", confirm.amountInput.getText().toString());

        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("GAS", backend.transactions.get(0).optString("service"));
        assertEquals(3896.5, backend.retailer("9876543210").balance, 0.001);

        Dialog before = ShadowDialog.getLatestDialog();
        MobileRechargeTest.returnResult(gas, confirm, 7001);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(true, done != before);
        assertEquals(gas.getString(R.string.bill_payment_request_submitted), ((TextView) done.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void noBillWrongAmountAndLowBalanceAreRefused() {
        Gas gas = withOperator(0);
        gas.customerIdField.setText("210000000000");
        gas.onViewBillClick(null);
        waitFor(() -> "Bill not found for this consumer number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Paid without a fetched bill: the stand-in finds none and records nothing
        gas.amountField.setText("500");
        gas.onProceedClick(null);
        GasBillConfirm unknown = MobileRechargeTest.open(gas, GasBillConfirm.class);
        unknown.onConfirmClick(unknown.confirmButton);

        // The right customer with an amount other than the bill's, then the bill's amount on a low wallet
        gas.customerIdField.setText("210098765432");
        gas.onProceedClick(null);
        GasBillConfirm wrong = MobileRechargeTest.open(gas, GasBillConfirm.class);
        wrong.onConfirmClick(wrong.confirmButton);
        backend.retailer("9876543210").balance = 100;
        gas.amountField.setText("860");
        gas.onProceedClick(null);
        GasBillConfirm low = MobileRechargeTest.open(gas, GasBillConfirm.class);
        low.amountInput.setText("");
        low.onConfirmClick(low.confirmButton);
        assertEquals(low.getString(R.string.please_enter_amount), low.amountInput.getError().toString());
        low.amountInput.setText("860");
        low.onConfirmClick(low.confirmButton);
        waitFor(() -> backend.log.stream().filter(l -> l.startsWith("gas_recharge:")).count() == 3);
        assertEquals(0, backend.transactions.size());
        assertEquals(100.0, backend.retailer("9876543210").balance, 0.001);
    }
}

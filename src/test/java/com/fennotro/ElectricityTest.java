package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.ElectricityBill;
import com.fennotro.recharge.SelectProvider;
import com.fennotro.shreerecharge.R;

/**
 * J26: an electricity bill (board, billing unit, consumer number) fetched from the stand-in and paid
 * from the wallet; a bill that is not found, a wrong amount and a low balance are refused.
 * Electricity is the screen the report's repeat opens for an electricity transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectricityTest extends BackendTestBase {

    /** Electricity with the stand-in's boards loaded and the board at this position chosen. */
    static Electricity withBoard(int position) {
        HomeDashboardTest.loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        Electricity electricity = Robolectric.buildActivity(Electricity.class).setup().get();
        waitFor(() -> electricity.operatorList.size() == 4);
        electricity.providerField.performClick();
        SelectProvider picker = MobileRechargeTest.open(electricity, SelectProvider.class);
        picker.operatorList.getAdapter().getView(position, null, picker.operatorList).performClick();
        MobileRechargeTest.returnResult(electricity, picker, 9876);
        return electricity;
    }

    static ElectricityBill fetch(Electricity electricity, String consumer, String unit) {
        electricity.consumerNumberField.setText(consumer);
        electricity.billingUnitField.setText(unit);
        electricity.mobileNumberField.setText("9876512345");
        electricity.onProceedClick(electricity.proceedButton);
        return MobileRechargeTest.open(electricity, ElectricityBill.class);
    }

    @Test
    public void billFetchedAndPaidFromTheWallet() {
        HomeDashboardTest.loggedIn();
        Electricity electricity = Robolectric.buildActivity(Electricity.class).setup().get();
        electricity.onProceedClick(electricity.proceedButton);
        assertEquals(electricity.getString(R.string.please_select_provider), ShadowToast.getTextOfLatestToast());

        electricity = withBoard(0);
        assertEquals("MSEDCL", electricity.providerField.getText().toString());
        assertEquals(electricity.getString(R.string.billing_unit), electricity.billingUnitLabel.getText().toString());
        Electricity form = electricity;
        waitFor(() -> form.billingUnitField.getAdapter().getCount() == 2);
        electricity.onProceedClick(electricity.proceedButton);
        assertEquals(electricity.getString(R.string.consumer_number_validation, electricity.getString(R.string.consumer_number)),
                electricity.consumerNumberField.getError().toString());

        ElectricityBill bill = fetch(electricity, "170012345678", "4637");
        assertEquals("Anil Deshmukh", bill.consumerNameView.getText().toString());
        assertEquals("1240.00", bill.amountView.getText().toString());
        assertEquals("28-12-2026", bill.dueDateView.getText().toString());

        MobileRechargeTest.payFromWallet(bill, () -> bill.onConfirmClick(bill.confirmButton), false);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Electricity", backend.transactions.get(0).optString("service"));
        assertEquals("1240.00", backend.transactions.get(0).optString("amount"));
        assertEquals(3760.0, backend.retailer("9876543210").balance, 0.001);

        Dialog before = ShadowDialog.getLatestDialog();
        MobileRechargeTest.returnResult(electricity, bill, 4001);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(true, done != before);
        assertEquals(electricity.getString(R.string.bill_payment_request_submitted), ((TextView) done.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void unknownBillWrongAmountAndLowBalanceAreRefused() {
        Electricity electricity = withBoard(3);
        // No bill for this consumer: the bill screen opens without an amount, and a typed one is refused
        ElectricityBill unknown = fetch(electricity, "999999", "");
        assertEquals("", unknown.consumerNameView.getText().toString());
        unknown.onConfirmClick(unknown.confirmButton);
        assertEquals(unknown.getString(R.string.please_enter_amount), unknown.amountView.getError().toString());
        unknown.amountView.setText("500");
        MobileRechargeTest.payFromWallet(unknown, () -> unknown.onConfirmClick(unknown.confirmButton), false);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("electricity_wallet_payment:")));
        assertEquals(0, backend.transactions.size());

        // An amount other than the bill's is refused
        ElectricityBill bill = fetch(electricity, "100234567", "");
        assertEquals("4200.00", bill.amountView.getText().toString());
        bill.amountView.setText("4000");
        MobileRechargeTest.payFromWallet(bill, () -> bill.onConfirmClick(bill.confirmButton), false);
        waitFor(() -> backend.log.stream().filter(l -> l.startsWith("electricity_wallet_payment:")).count() == 2);
        assertEquals(0, backend.transactions.size());

        // The bill is more than the wallet holds
        backend.retailer("9876543210").balance = 100;
        ElectricityBill large = fetch(electricity, "100234567", "");
        MobileRechargeTest.payFromWallet(large, () -> large.onConfirmClick(large.confirmButton), false);
        assertEquals(large.getString(R.string.your_wallet_balance_is_low), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.transactions.size());
        assertEquals(100.0, backend.retailer("9876543210").balance, 0.001);
    }
}

/*
 * Drives the electricity bill screens under Robolectric and checks both what they show and what
 * the backend of BackendTestBase recorded. The first two tests open the form through electricity()
 * and share fetch() to fill it and open the bill screen; the third builds the second form itself
 * after a login. Payment reaches the backend asynchronously, so each paying test waits for the
 * transaction list before reading it, then checks the wallet balance.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.ElectricityBill;
import com.fennotro.recharge.ElectricityEuronet;
import com.fennotro.recharge.SelectProvider;
import com.fennotro.shreerecharge.R;

/**
 * An electricity bill (board, billing unit, consumer number) fetched from the stand-in and paid
 * from the wallet, from the repeat of an earlier electricity payment; a bill larger than the wallet
 * is refused in the payment menu. The Euronet (BBPS) variant, which nothing opens, asks the board's
 * fields (OPERATOR_PARAMETERS) and fetches the bill with FETCH_BILL.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectricityTest extends BackendTestBase {

    /** Electricity as the repeat of Mahesh's earlier MSEDCL payment opens it. */
    static Electricity electricity() {
        // Goes from the home screen to the earlier transaction with that consumer number and then
        // to its repeat, so the form opens with the provider and consumer number already filled,
        // as the first test asserts.
        return BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "170012345678"), Electricity.class, "61");
    }

    /**
     * Overwrites all three form fields, so any prefilled value is replaced, then submits; open()
     * yields the bill screen that proceed started, for the caller to read and pay from.
     */
    static ElectricityBill fetch(Electricity electricity, String consumer, String unit) {
        electricity.consumerNumberField.setText(consumer);
        electricity.billingUnitField.setText(unit);
        electricity.mobileNumberField.setText("9765432100");
        electricity.proceedButton.performClick();
        return MobileRechargeTest.open(electricity, ElectricityBill.class);
    }

    @Test
    public void billFetchedAndPaidFromTheWallet() {
        Electricity electricity = electricity();
        assertEquals("MSEDCL", electricity.providerField.getText().toString());
        assertEquals("170012345678", electricity.consumerNumberField.getText().toString());
        assertEquals(electricity.getString(R.string.billing_unit), electricity.billingUnitLabel.getText().toString());
        // The billing unit suggestions arrive asynchronously; the test waits until the adapter
        // holds its two entries.
        waitFor(() -> electricity.billingUnitField.getAdapter().getCount() == 2);
        // Emptying the prefilled consumer number makes proceed stop at validation, with an error
        // whose text embeds the field's label string.
        electricity.consumerNumberField.setText("");
        electricity.proceedButton.performClick();
        assertEquals(electricity.getString(R.string.consumer_number_validation, electricity.getString(R.string.consumer_number)),
                electricity.consumerNumberField.getError().toString());

        ElectricityBill bill = fetch(electricity, "170012345678", "4637");
        assertEquals("Anil Deshmukh", bill.consumerNameView.getText().toString());
        assertEquals("1240.00", bill.amountView.getText().toString());
        assertEquals("28-12-2026", bill.dueDateView.getText().toString());

        // The shared helper pays the fetched bill from the wallet through the confirm button; the
        // test then waits for the bill screen to finish before reading the result title.
        MobileRechargeTest.payFromWallet(bill, bill.confirmButton, "2468");
        waitFor(bill::isFinishing);
        assertEquals(electricity.getString(R.string.bill_payment_request_submitted), BroadbandTest.resultTitle(electricity, bill, 4001));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Electricity", backend.transactions.get(0).optString("service"));
        assertEquals("MSEDCL", backend.transactions.get(0).optString("operator_name"));
        assertEquals("1240.00", backend.transactions.get(0).optString("amount"));
        // The wallet held 2500, as the unchanged balance after the refused gas payment shows, so
        // paying 1240.00 leaves 1260.
        assertEquals(1260.0, backend.retailer("9765432100").balance, 0.001);
    }

    @Test
    public void billLargerThanTheWalletIsRefusedInThePaymentMenu() {
        Electricity electricity = electricity();
        electricity.findViewById(R.id.btnChangeOperator).performClick();
        SelectProvider picker = MobileRechargeTest.open(electricity, SelectProvider.class);
        // Row 3 of the provider list is picked; returnResult hands the picker's answer back to the
        // form, which then shows the new provider.
        picker.operatorList.getAdapter().getView(3, null, picker.operatorList).performClick();
        MobileRechargeTest.returnResult(electricity, picker, 9876);
        assertEquals("BSES Rajdhani", electricity.providerField.getText().toString());

        ElectricityBill bill = fetch(electricity, "100234567", "");
        assertEquals("4200.00", bill.amountView.getText().toString());
        MobileRechargeTest.payFromWallet(bill, bill.confirmButton, "2468");
        // 4200.00 is more than the 2500 wallet, so the refusal comes as a toast and no transaction
        // reaches the backend.
        waitFor(() -> bill.getString(R.string.your_wallet_balance_is_low).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.transactions.size());
    }

    @Test
    public void euronetBoardBillFetchedAndPaid() {
        HomeDashboardTest.loggedIn();
        // Built directly, after loggedIn() has run; the test then waits for the four providers to
        // load.
        ElectricityEuronet euronet = Robolectric.buildActivity(ElectricityEuronet.class).setup().get();
        waitFor(() -> euronet.providers.size() == 4);
        euronet.txtProvider.performClick();
        SelectProvider picker = MobileRechargeTest.open(euronet, SelectProvider.class);
        picker.operatorList.getAdapter().getView(0, null, picker.operatorList).performClick();
        MobileRechargeTest.returnResult(euronet, picker, 9876);
        assertEquals("MSEDCL", euronet.txtProvider.getText().toString());
        // The adapter may still be null right after the pick, so the wait checks that before
        // counting its entries.
        waitFor(() -> euronet.txtBillingUnit.getAdapter() != null && euronet.txtBillingUnit.getAdapter().getCount() == 2);

        euronet.btnProceed.performClick();
        // Here the validation text is built from the form's own consumer label rather than a fixed
        // string resource.
        assertEquals(euronet.getString(R.string.consumer_number_validation, euronet.tvConsumerNumber.getText().toString()), euronet.txtConsumerNumber.getError().toString());
        euronet.txtConsumerNumber.setText("170012345678");
        euronet.txtBillingUnit.setText("4637");
        euronet.txtCustomerMobileNumber.setText("9876512345");
        euronet.btnProceed.performClick();
        ElectricityBill bill = MobileRechargeTest.open(euronet, ElectricityBill.class);
        assertEquals("Anil Deshmukh", bill.consumerNameView.getText().toString());
        // This bill screen shows the amount without decimals, unlike the 1240.00 of the other
        // form.
        assertEquals("1240", bill.amountView.getText().toString());

        MobileRechargeTest.payFromWallet(bill, bill.confirmButton, "1234");
        waitFor(bill::isFinishing);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Electricity", backend.transactions.get(0).optString("service"));
        // This is a different wallet from the earlier tests: its 5000, which the cancelled gateway
        // test shows unchanged, less 1240 gives 3760.
        assertEquals(3760.0, backend.retailer("9876543210").balance, 0.001);
    }
}

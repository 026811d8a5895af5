/*
 * Drives a DTH recharge end to end against the test backend and checks both the screens and the
 * backend's records. dthScreen and paid are shared helpers that the wrong-recharge test also uses:
 * dthScreen opens the DTH screen with the first operator picked and the customer id typed, and
 * paid settles the customer info screen and returns its result to the DTH screen. The first test
 * goes through plan choice, a commission preview, customer info and a wallet payment. The second
 * checks each form error in turn and then a wallet that is too low.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.DTHPlansActivity;
import com.fennotro.shreerecharge.R;

/**
 * DTH recharge from the search screen's tile and its operator picker: plans, customer info,
 * the PIN typed, paid from the wallet; the form's errors and a low wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class DthRechargeTest extends BackendTestBase {

    /** The DTH screen for the first operator (Airtel Digital TV, 31) with the customer id typed. */
    static DTHActivity dthScreen(String number) {
        // Operator index 0 is picked from the DTH operator list, so every caller gets the same
        // operator.
        DTHActivity screen = AllServicesTest.open(DTHActivity.class, MobileRechargeTest.pickOperator("DTH", 0));
        // The operator id is filled in asynchronously, so the check waits for it rather than
        // reading the field at once.
        waitFor(() -> "31".contentEquals(screen.txtOperatorID.getText()));
        assertEquals("Airtel Digital TV", screen.txtOperator.getText().toString());
        // The id is kept on the screen but hidden, which is why only the operator name is shown to
        // the user.
        assertEquals(android.view.View.GONE, screen.txtOperatorID.getVisibility());
        screen.txtCustomerNumber.setText(number);
        return screen;
    }

    /** Pays the customer info screen's amount from the wallet and hands its result back to the DTH screen. */
    static void paid(DTHActivity screen, DTHCustomerInfo confirm) {
        // Enters PIN 1234 and taps the pay button, which debits the wallet.
        MobileRechargeTest.payFromWallet(confirm, confirm.payButton, "1234");
        // The result can only be returned once the customer info screen has finished, so this
        // waits for that first.
        waitFor(confirm::isFinishing);
        MobileRechargeTest.returnResult(screen, confirm, 3001);
    }

    @Test
    public void planCustomerInfoAndWalletRecharge() {
        // A full 10-digit id, so the lookups and the transaction all succeed.
        DTHActivity screen = dthScreen("3012345678");
        screen.findViewById(R.id.btnPlans).performClick();
        DTHPlansActivity plans = MobileRechargeTest.open(screen, DTHPlansActivity.class);
        ListView list = plans.planList;
        // The plan list loads asynchronously, and the test waits for both plans the backend
        // serves.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).performClick();
        // Taking the plan screen's result is what fills in the amount, 249, from the first plan.
        MobileRechargeTest.returnResult(screen, plans, 6489);
        assertEquals("249", screen.txtAmount.getText().toString());
        // Cashback shows the commission the package's slab gives (3% of 249), the one credited below
        screen.btnCashback.performClick();
        // The commission text is built from resources, so it matches whatever language the app is
        // running in.
        String shown = screen.getString(R.string.commission) + ": " + screen.getString(R.string.rupee) + " 7.47";
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && shown.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));

        // View plan on a valid id opens customer info, which shows the name the backend holds for
        // 3012345678.
        screen.btnViewPlan.performClick();
        DTHCustomerInfo confirm = MobileRechargeTest.open(screen, DTHCustomerInfo.class);
        assertEquals("Ramesh Kumar", confirm.customerNameView.getText().toString());
        paid(screen, confirm);
        // The dialog is only checked after paid has returned the result, because the confirmation
        // shows then.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
        assertEquals(screen.getString(R.string.recharge_request_submitted), title.getText().toString());
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("3012345678", backend.transactions.get(0).optString("number"));
        // The expected balance is the 249 debit less the 7.47 commission credited back.
        assertEquals(4758.47, backend.retailer("9876543210").balance, 0.001);
    }

    @Test
    public void refusesMissingInputsAndLowBalance() {
        // An empty id on Proceed gives a field error and opens nothing.
        DTHActivity screen = dthScreen("");
        screen.btnProceed.performClick();
        assertEquals(screen.getString(R.string.please_enter_customer_number), screen.txtCustomerNumber.getError().toString());

        // A 5-digit id passes the empty check but fails the customer lookup, which reports it with
        // a toast.
        screen.txtCustomerNumber.setText("30123");
        screen.btnViewPlan.performClick();
        waitFor(() -> screen.getString(R.string.incorrect_customer_details).equals(ShadowToast.getTextOfLatestToast()));

        screen.txtCustomerNumber.setText("3012345678");
        screen.btnProceed.performClick();
        DTHCustomerInfo confirm = MobileRechargeTest.open(screen, DTHCustomerInfo.class);
        // Proceed opens customer info with no amount, so paying is refused on the amount field.
        confirm.payButton.performClick();
        assertEquals(confirm.getString(R.string.please_enter_amount), confirm.amountInput.getError().toString());

        // With 100 in the wallet, less than the 249 asked, the payment is refused and no
        // transaction is recorded.
        backend.retailer("9876543210").balance = 100;
        confirm.amountInput.setText("249");
        MobileRechargeTest.payFromWallet(confirm, confirm.payButton, "1234");
        waitFor(() -> confirm.getString(R.string.your_wallet_balance_is_low).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.transactions.isEmpty());
    }
}

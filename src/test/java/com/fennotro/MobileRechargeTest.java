package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.reports.TransactionReport;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;

/**
 * Prepaid recharge from the home tile: the number's operator and circle looked up, a plan
 * picked, a promocode applied, the PIN typed, paid from the wallet, the commission credited; the
 * form's errors, a refused recharge, a low wallet and pay-by-UPI.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest extends BackendTestBase {

    /** The operator picker the search screen's tile of this service opens, once its operators are in. */
    static SelectOperator operatorPicker(String serviceType) {
        ServicesSearchActivity search = AllServicesTest.openSearch();
        AllServicesTest.tile(search.servicesGrid, serviceType).performClick();
        SelectOperator picker = AllServicesTest.open(SelectOperator.class, nextStarted());
        waitFor(() -> picker.gridView.getAdapter() != null && picker.gridView.getAdapter().getCount() > 0);
        return picker;
    }

    /** The screen an operator tap opens from the search screen's tile of this service. */
    static Intent pickOperator(String serviceType, int position) {
        SelectOperator picker = operatorPicker(serviceType);
        picker.gridView.getAdapter().getView(position, null, picker.gridView).performClick();
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Opens the screen the activity started for a result, as that result's request code. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // earlier plain starts (the operator picker's) are on the same list: skipped
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                    started[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, Activity finished, int requestCode) {
        shadowOf(from).receiveResult(new Intent(from, finished.getClass()), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Types the retailer's PIN on the EnterPIN screen this screen opened, and hands its answer back. */
    static void typePin(Activity screen, String pin) {
        EnterPIN enterPin = open(screen, EnterPIN.class);
        enterPin.otpView.setText(pin);
        waitFor(enterPin::isFinishing);
        returnResult(screen, enterPin, 9874);
    }

    /** Taps the confirm screen's pay button, types the PIN, and pays from the wallet in the payment menu. */
    static void payFromWallet(Activity confirm, View payButton, String pin) {
        Dialog before = ShadowDialog.getLatestDialog();
        payButton.performClick();
        typePin(confirm, pin);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.wallet_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.wallet_layout).performClick();
    }

    /** Whether the notifications list (home menu) shows a push the stand-in sent the retailer with this title and text in it. */
    static boolean announced(HomeActivity home, Backend.Retailer retailer, String title, String text) throws Exception {
        NotificationsTest.deliverPushes(retailer);
        shadowOf(home).clickMenuItem(R.id.action_notification);
        NotificationsActivity notifications = AllServicesTest.open(NotificationsActivity.class, nextStarted());
        ListView list = notifications.notificationsListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tvNotificationTitle)).getText())
                    && ((TextView) row.findViewById(R.id.tvNotificationBody)).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The prepaid screen the home tile opens, with the number's operator and circle looked up and the amount typed. */
    static MobileActivity prepaid(HomeActivity home, String number, String amount) {
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        waitFor(() -> tab.rechargeGrid.getChildCount() > 0);
        tab.rechargeGrid.getChildAt(0).performClick();
        MobileActivity mobile = AllServicesTest.open(MobileActivity.class, nextStarted());
        waitFor(() -> mobile.circles.size() == 4);
        if (!number.isEmpty()) {
            mobile.mobileInput.setText(number);
            waitFor(() -> !"".contentEquals(mobile.operatorIdView.getText()));
        }
        mobile.amountInput.setText(amount);
        return mobile;
    }

    @Test
    public void prepaidRechargeWithPlanPromocodeAndPin() {
        HomeActivity home = AllServicesTest.home();
        MobileActivity mobile = prepaid(home, "", "");
        mobile.proceedButton.performClick();
        assertEquals(mobile.getString(R.string.please_enter_mobile_number), mobile.mobileInput.getError().toString());
        mobile.mobileInput.setText("98765");
        mobile.proceedButton.performClick();
        assertEquals(mobile.getString(R.string.please_enter_valid_mobile_number), mobile.mobileInput.getError().toString());

        mobile.mobileInput.setText("9876512345");
        waitFor(() -> "1".contentEquals(mobile.operatorIdView.getText()));
        assertEquals("Airtel", mobile.operatorInput.getText().toString());
        assertEquals("Maharashtra & Goa", mobile.circleInput.getText().toString());
        // the picked ids are kept for the request, not shown
        assertEquals(View.GONE, mobile.operatorIdView.getVisibility());
        assertEquals(View.GONE, mobile.circleIdView.getVisibility());
        mobile.proceedButton.performClick();
        assertEquals(mobile.getString(R.string.please_enter_amount), mobile.amountInput.getError().toString());

        mobile.planButton.performClick();
        PlansActivity plans = open(mobile, PlansActivity.class);
        assertEquals(5, plans.plansList.getAdapter().getCount());
        plans.plansList.getAdapter().getView(0, null, plans.plansList).performClick();
        returnResult(mobile, plans, 5477);
        assertEquals("199", mobile.amountInput.getText().toString());
        assertTrue(mobile.planDescriptionView.getText().toString().contains("1.5GB/day"));

        mobile.proceedButton.performClick();
        MobileRechargeConfirm confirm = open(mobile, MobileRechargeConfirm.class);
        assertEquals("9876512345", confirm.mobileNumberView.getText().toString());
        confirm.applyPromocodeView.performClick();
        SelectPromocode promocodes = open(confirm, SelectPromocode.class);
        waitFor(() -> promocodes.promocodeList.getAdapter() != null && promocodes.promocodeList.getAdapter().getCount() == 2);
        promocodes.promocodeList.getAdapter().getView(0, null, promocodes.promocodeList).performClick();
        waitFor(promocodes::isFinishing);
        returnResult(confirm, promocodes, 1234);
        assertEquals("RECH10", confirm.promocodeView.getText().toString());

        payFromWallet(confirm, confirm.confirmButton, "1234");
        waitFor(confirm::isFinishing);
        returnResult(mobile, confirm, 2001);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(mobile.getString(R.string.recharge_request_submitted), ((TextView) submitted.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("₹ 199", ((TextView) submitted.findViewById(R.id.tvAmount)).getText().toString());

        // 199 debited, 10% of it credited back as the promocode's cashback, 2.5% as the package's commission
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Success", backend.transactions.get(0).optString("status"));
        assertEquals("19.90", backend.retailer("9876543210").cashbacks.get(backend.retailer("9876543210").cashbacks.size() - 1));
        assertEquals(4825.88, backend.retailer("9876543210").balance, 0.001);

        // the transaction report adds the commission to the balance after the recharge: the wallet's
        TransactionReport report = ReportsTest.fromReportsTab(home, R.string.transaction_report, TransactionReport.class);
        waitFor(() -> report.lvReport.getAdapter() != null && report.lvReport.getAdapter().getCount() == 1);
        View row = report.lvReport.getAdapter().getView(0, null, report.lvReport);
        assertEquals("4825.88", ((TextView) row.findViewById(R.id.tvClosingBalance)).getText().toString());
        assertTrue(ReportsTest.row(report.lvReport, 0).contains("Airtel"));
    }

    @Test
    public void refusedRechargeIsKeptAsFailedAndAnnounced() throws Exception {
        HomeActivity home = AllServicesTest.home();
        // 200 is no Airtel plan
        MobileActivity mobile = prepaid(home, "9876512345", "200");
        mobile.proceedButton.performClick();
        MobileRechargeConfirm confirm = open(mobile, MobileRechargeConfirm.class);
        payFromWallet(confirm, confirm.confirmButton, "1234");
        waitFor(confirm::isFinishing);

        // the stand-in's push reaches the app's messaging service; the notifications list shows it
        waitFor(() -> backend.transactions.size() == 1);
        assertTrue(announced(home, backend.retailer("9876543210"), "RECHARGE FAILED", "9876512345"));
        assertEquals("Failed", backend.transactions.get(0).optString("status"));
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        // and the prepaid screen's recent recharges list it as failed
        MobileActivity again = prepaid(home, "", "");
        waitFor(() -> again.recentRechargeLayout.getChildCount() == 1);
        assertEquals(again.getString(R.string.failed), ((TextView) again.recentRechargeLayout.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void lowBalanceIsRefused() {
        HomeActivity home = AllServicesTest.home();
        backend.retailer("9876543210").balance = 100;
        MobileActivity mobile = prepaid(home, "9876512345", "199");
        mobile.proceedButton.performClick();
        MobileRechargeConfirm confirm = open(mobile, MobileRechargeConfirm.class);
        payFromWallet(confirm, confirm.confirmButton, "1234");
        waitFor(() -> confirm.getString(R.string.your_wallet_balance_is_low).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.transactions.size());
        assertEquals(100.0, backend.retailer("9876543210").balance, 0.001);
    }

    @Test
    public void payByUpiOpensAPendingOrder() {
        HomeActivity home = AllServicesTest.home();
        MobileActivity mobile = prepaid(home, "7000012345", "239");
        mobile.proceedButton.performClick();
        MobileRechargeConfirm confirm = open(mobile, MobileRechargeConfirm.class);
        confirm.confirmButton.performClick();
        typePin(confirm, "1234");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.upi_layout) != null);
        ShadowToast.reset();
        while (shadowOf(confirm).getNextStartedActivityForResult() != null) {
            // the screens started before (the home tile's) are not the payment's
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.upi_layout).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(confirm).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(confirm).peekNextStartedActivityForResult() == null ? null : shadowOf(confirm).getNextStartedActivityForResult().intent;
        if (chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            Intent upi = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(upi.getDataString().startsWith("upi://pay?pa=rechargewallet@upi"));
            assertTrue(upi.getDataString().contains("&am=239.00"));
        } else {
            assertEquals(confirm.getString(R.string.no_upi_app_found), ShadowToast.getTextOfLatestToast());
        }
        // paid by UPI, not from the wallet: nothing is debited until the payment comes in
        assertEquals(0, backend.transactions.size());
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);
    }
}

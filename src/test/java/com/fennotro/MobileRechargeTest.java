package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;

import backend.Pushes;

import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;

/**
 * J20: prepaid recharge from the home tile's operator picker: the number's operator and circle
 * looked up, a plan picked, a promocode applied, PIN, paid from the wallet; the form's errors.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest extends BackendTestBase {

    /** The screen an operator tap on SelectOperator opens for this service type (the home tile's extra). */
    static Intent pickOperator(String serviceType, int position) {
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), SelectOperator.class).putExtra("ServiceType", serviceType);
        SelectOperator picker = Robolectric.buildActivity(SelectOperator.class, tile).setup().get();
        waitFor(() -> picker.gridView.getAdapter().getCount() > position);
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

    /** Confirms: the PIN screen (when asked) says yes, the payment menu opens, its wallet choice pays. */
    static void payFromWallet(MobileRechargeConfirm confirm, boolean pinAsked) {
        payFromWallet(confirm, () -> confirm.onConfirmClick(confirm.confirmButton), pinAsked);
    }

    /** The same for any confirm screen whose pay button the given action presses (DTHCustomerInfo too). */
    static void payFromWallet(Activity confirm, Runnable pay, boolean pinAsked) {
        Dialog before = ShadowDialog.getLatestDialog();
        pay.run();
        if (pinAsked) {
            Intent pin = shadowOf(confirm).getNextStartedActivityForResult().intent;
            assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());
            shadowOf(confirm).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.wallet_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.wallet_layout).performClick();
    }

    @Test
    public void prepaidRechargeWithPlanPromocodeAndPin() {
        HomeDashboardTest.loggedIn();
        Intent form = pickOperator("Prepaid-Mobile", 0);
        assertEquals(MobileActivity.class.getName(), form.getComponent().getClassName());
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, form).setup().get();
        waitFor(() -> mobile.circles.size() == 4);

        mobile.onProceedRechargeClick(mobile.proceedButton);
        assertEquals(mobile.getString(R.string.please_enter_mobile_number), mobile.mobileInput.getError().toString());
        mobile.mobileInput.setText("98765");
        mobile.onProceedRechargeClick(mobile.proceedButton);
        assertEquals(mobile.getString(R.string.please_enter_valid_mobile_number), mobile.mobileInput.getError().toString());

        mobile.mobileInput.setText("9876512345");
        waitFor(() -> "1".contentEquals(mobile.operatorIdView.getText()));
        assertEquals("Airtel", mobile.operatorInput.getText().toString());
        assertEquals("Maharashtra & Goa", mobile.circleInput.getText().toString());
        mobile.onProceedRechargeClick(mobile.proceedButton);
        assertEquals(mobile.getString(R.string.please_enter_amount), mobile.amountInput.getError().toString());

        mobile.planButton.performClick();
        PlansActivity plans = open(mobile, PlansActivity.class);
        assertEquals(5, plans.plansList.getAdapter().getCount());
        plans.plansList.getAdapter().getView(0, null, plans.plansList).performClick();
        returnResult(mobile, plans, 5477);
        assertEquals("199", mobile.amountInput.getText().toString());
        assertTrue(mobile.planDescriptionView.getText().toString().contains("1.5GB/day"));

        mobile.onProceedRechargeClick(mobile.proceedButton);
        MobileRechargeConfirm confirm = open(mobile, MobileRechargeConfirm.class);
        assertEquals("9876512345", confirm.mobileNumberView.getText().toString());
        confirm.applyPromocodeView.performClick();
        SelectPromocode promocodes = open(confirm, SelectPromocode.class);
        waitFor(() -> promocodes.promocodeList.getAdapter() != null && promocodes.promocodeList.getAdapter().getCount() == 2);
        promocodes.promocodeList.getAdapter().getView(0, null, promocodes.promocodeList).performClick();
        waitFor(promocodes::isFinishing);
        returnResult(confirm, promocodes, 1234);
        assertEquals("RECH10", confirm.promocodeView.getText().toString());

        payFromWallet(confirm, true);
        waitFor(() -> backend.transactions.size() == 1);
        assertTrue(confirm.isFinishing());
        // 199 debited, 10% of it credited back as the promocode's cashback
        assertEquals("4820.90", String.format(java.util.Locale.US, "%.2f", backend.retailer("9876543210").balance));
        assertEquals("19.90", backend.retailer("9876543210").cashbacks.get(backend.retailer("9876543210").cashbacks.size() - 1));
        assertEquals("Success", backend.transactions.get(0).optString("status"));

        returnResult(mobile, confirm, 2001);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(mobile.getString(R.string.recharge_request_submitted), ((TextView) submitted.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("₹ 199", ((TextView) submitted.findViewById(R.id.tvAmount)).getText().toString());
    }

    /** The form MobileActivity hands to the confirmation screen, for the rules below. */
    static MobileRechargeConfirm confirmOf(String number, String operatorId, String amount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileRechargeConfirm.class)
                .putExtra("MobileNumber", number).putExtra("Operator", "Airtel").putExtra("Circle", "Maharashtra & Goa")
                .putExtra("Amount", amount).putExtra("ServiceType", "Prepaid-Mobile").putExtra("OperatorID", operatorId)
                .putExtra("CircleID", "1").putExtra("ServiceTypeID", "1").putExtra("OperatorImage", (byte[]) null).putExtra("Plan", "");
        return Robolectric.buildActivity(MobileRechargeConfirm.class, intent).setup().get();
    }

    @Test
    public void refusedRechargeIsKeptAsFailedAndAnnounced() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        HomeActivity home = AllServicesTest.home();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        waitFor(() -> tab.rechargeGrid.getChildCount() > 0);
        tab.rechargeGrid.getChildAt(0).performClick();
        MobileActivity mobile = AllServicesTest.open(MobileActivity.class, nextStarted());
        waitFor(() -> mobile.circles.size() == 4);
        mobile.mobileInput.setText("9876512345");
        waitFor(() -> "1".contentEquals(mobile.operatorIdView.getText()));
        // 200 is no Airtel plan
        mobile.amountInput.setText("200");
        mobile.onProceedRechargeClick(mobile.proceedButton);
        payFromWallet(open(mobile, MobileRechargeConfirm.class), false);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Failed", backend.transactions.get(0).optString("status"));
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        // the stand-in's push reaches the app's messaging service; the notifications list shows it
        List<Map<String, String>> pushes = Pushes.sentTo(backend.retailer("9876543210"));
        Map<String, String> push = pushes.get(pushes.size() - 1);
        Bundle data = new Bundle();
        data.putString("title", push.get("title"));
        data.putString("body", push.get("body"));
        data.putString("img", push.get("img"));
        data.putString("google.sent_time", push.get("sent_at"));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = notifications.notificationsListView;
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            listed |= "RECHARGE FAILED".contentEquals(((TextView) row.findViewById(R.id.tvNotificationTitle)).getText())
                    && ((TextView) row.findViewById(R.id.tvNotificationBody)).getText().toString().contains("9876512345");
        }
        assertTrue(listed);

        // and the prepaid screen's recent recharges list it as failed
        tab.rechargeGrid.getChildAt(0).performClick();
        MobileActivity again = AllServicesTest.open(MobileActivity.class, nextStarted());
        waitFor(() -> again.recentRechargeLayout.getChildCount() == 1);
        assertEquals(again.getString(R.string.failed), ((TextView) again.recentRechargeLayout.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void lowBalanceIsRefused() {
        HomeDashboardTest.loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        backend.retailer("9876543210").balance = 100;
        MobileRechargeConfirm confirm = confirmOf("9876512345", "1", "199");
        payFromWallet(confirm, false);
        assertEquals(confirm.getString(R.string.your_wallet_balance_is_low), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.transactions.size());
        assertEquals(100.0, backend.retailer("9876543210").balance, 0.001);
    }

    @Test
    public void payByUpiOpensAPendingOrder() {
        HomeDashboardTest.loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        MobileRechargeConfirm confirm = confirmOf("7000012345", "2", "239");
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.upi_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.upi_layout).performClick();
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("recharge:")));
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

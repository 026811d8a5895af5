package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyNew;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.AddMoneyOptionsHeading;

/**
 * J42 and J43: adding money by UPI from the home screen and through a gateway from the add-money
 * options; the amount limits, a cancelled payment leaves the wallet as it was, a verified one
 * credits it once.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest extends BackendTestBase {

    /** A UPI app on the device, so the app's chooser has somewhere to go. */
    static void upiAppInstalled() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.upipay";
        info.activityInfo.name = "com.example.upipay.Pay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), info);
    }

    /** The UPI chooser the activity starts for its result (a permission request before it is passed over). */
    static Intent chooser(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && Intent.ACTION_CHOOSER.equals(started[0].getAction());
        });
        return started[0];
    }

    @Test
    public void upiFromTheHomeTileRefusesBadAmountsAndAFailedPaymentAddsNothing() {
        upiAppInstalled();
        HomeActivity home = SupportReferRewardsTest.home();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        tab.addMoneyLayout.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.upi_layout) != null);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.upi_layout).performClick();
        AddMoney upi = MobileRechargeTest.open(home, AddMoney.class);
        waitFor(() -> upi.minAmountText.getText().toString().contains("100"));

        upi.onPayAmountClick(upi.payButton);
        assertEquals(upi.getString(R.string.please_enter_amount), upi.amountInput.getError().toString());
        upi.amountInput.setText("50");
        upi.onPayAmountClick(upi.payButton);
        assertEquals(upi.getString(R.string.inst_1, "100"), upi.amountInput.getError().toString());

        upi.amountInput.setText("500");
        upi.onPayAmountClick(upi.payButton);
        Intent chooser = chooser(upi);
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(pay.getDataString().startsWith("upi://pay?mode=04&pa=shreerecharge%40okbank"));
        assertTrue(pay.getDataString().contains("&am=500.00"));

        // the UPI app hands back a failed payment
        shadowOf(upi).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=AX1&responseCode=ZD&Status=FAILURE&txnRef=1"));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvPayeeName) != null);
        assertEquals(upi.getString(R.string.txn_failed), ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(0, backend.transactions.size());
    }

    /** The add-money options as the stand-in enables them, one group opened, one option chosen. */
    static AddMoneyNew chooseOption(String group, String option) {
        SupportReferRewardsTest.home();
        AddMoneyOptions options = Robolectric.buildActivity(AddMoneyOptions.class).setup().get();
        waitFor(() -> options.gridView.getAdapter() != null);
        GridView grid = options.gridView;
        assertEquals(java.util.List.of("UPI", "Netbanking", "Credit Card", "Debit Card", "Bank Transfer Request"), labels(grid));
        grid.getAdapter().getView(labels(grid).indexOf(group), null, grid).performClick();
        AddMoneyOptionsHeading heading = MobileRechargeTest.open(options, AddMoneyOptionsHeading.class);
        GridView modes = heading.gridView;
        modes.getAdapter().getView(labels(modes).indexOf(option), null, modes).performClick();
        return MobileRechargeTest.open(heading, AddMoneyNew.class);
    }

    static java.util.List<String> labels(GridView grid) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((android.widget.TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvTitle)).getText().toString());
        }
        return out;
    }

    /** What Razorpay's checkout hands the app when the payment went through: ids signed with the key secret. */
    static PaymentData razorpayPaid(String orderId, String paymentId, String secret) throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder signature = new StringBuilder();
        for (byte b : mac.doFinal((orderId + "|" + paymentId).getBytes("UTF-8"))) {
            signature.append(String.format("%02x", b));
        }
        PaymentData data = new PaymentData();
        // the SDK's own (obfuscated) fields behind getOrderId, getPaymentId and getSignature
        for (String[] field : new String[][]{{"Q_$2$", orderId}, {"a_$P$", paymentId}, {"R$$r_", signature.toString()}}) {
            java.lang.reflect.Field f = PaymentData.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(data, field[1]);
        }
        return data;
    }

    @Test
    public void razorpayNetbankingCancelledThenPaidAndVerifiedOnce() throws Exception {
        AddMoneyNew addMoney = chooseOption("Netbanking", "Netbanking 3");
        assertEquals("200", addMoney.minimumAmountText.getText().toString());
        waitFor(() -> "5000.00".contentEquals(addMoney.walletBalanceText.getText()));
        addMoney.amountInput.setText("");
        addMoney.onAddMoneyClick(addMoney.addMoneyButton);
        assertEquals(addMoney.getString(R.string.please_enter_amount), addMoney.amountInput.getError().toString());
        addMoney.amountInput.setText("150");
        addMoney.onAddMoneyClick(addMoney.addMoneyButton);
        assertEquals("Minimum amount to be added to wallet is ₹ 200", addMoney.amountInput.getError().toString());
        addMoney.amountInput.setText("25000");
        addMoney.onAddMoneyClick(addMoney.addMoneyButton);
        assertEquals("Maximum amount to be added to wallet is ₹ 20000", addMoney.amountInput.getError().toString());

        addMoney.amountInput.setText("1000");
        addMoney.onAddMoneyClick(addMoney.addMoneyButton);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("razorpay_key:")));
        waitFor(() -> shadowOf(addMoney).peekNextStartedActivity() != null || shadowOf(addMoney).peekNextStartedActivityForResult() != null);

        // the checkout ends cancelled: nothing changes
        addMoney.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled", null);
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        // the bank pays the order; Razorpay hands the app the signed ids
        String orderId = backend.handlers.get("payment_webhook").handle(new JSONObject().put("customer_id", "1001").put("status", "paid"));
        addMoney.onPaymentSuccess("pay_1", razorpayPaid(orderId, "pay_1", "wrong_secret"));
        waitFor(() -> "Payment signature does not match".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        addMoney.onPaymentSuccess("pay_1", razorpayPaid(orderId, "pay_1", "st4nd1n_s3cret"));
        waitFor(addMoney::isFinishing);
        assertEquals(addMoney.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(6000.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals("Add Money", backend.transactions.get(0).getString("service"));

        // the same payment verified again credits nothing more
        int verifies = (int) backend.log.stream().filter(l -> l.startsWith("razorpay_verify:")).count();
        addMoney.onPaymentSuccess("pay_1", razorpayPaid(orderId, "pay_1", "st4nd1n_s3cret"));
        waitFor(() -> backend.log.stream().filter(l -> l.startsWith("razorpay_verify:")).count() > verifies);
        waitFor(() -> true);
        assertEquals(6000.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(1, backend.transactions.size());
    }
}

package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyNew;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.AddMoneyOptionsHeading;
import com.fennotro.wallet.WalletSummary;

/**
 * Adding money by UPI from the home screen and through a gateway from the
 * add-money options; the amount limits (the retailer's own), a cancelled payment leaves the wallet
 * as it was, the bank's word credits a payment once and the app's verify then credits nothing more.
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
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && Intent.ACTION_CHOOSER.equals(started[0].getAction());
        });
        return started[0];
    }

    /** The bank tells the backend that the retailer's latest pending order was paid (a test alone does this). */
    static String bankPays(backend.Backend backend, String amount) throws Exception {
        return backend.handlers.get("payment_webhook").handle(new JSONObject().put("customer_id", "1001").put("status", "paid").put("amount", amount));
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

        upi.payButton.performClick();
        assertEquals(upi.getString(R.string.please_enter_amount), upi.amountInput.getError().toString());
        upi.amountInput.setText("50");
        upi.payButton.performClick();
        assertEquals(upi.getString(R.string.inst_1, "100"), upi.amountInput.getError().toString());

        upi.amountInput.setText("500");
        upi.payButton.performClick();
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

    /**
     * The add-money options of the money-transfer menu's Add money tile, as the stand-in enables
     * them for the retailer's customer type; one group opened, one option chosen.
     */
    static AddMoneyNew chooseOption(String group, String option) {
        MoneyTransferAEPSNew menu = AllServicesTest.open(MoneyTransferAEPSNew.class, MoneyTransferEntryTest.tapMoneyTransfer());
        View[] tile = new View[1];
        waitFor(() -> (tile[0] = TeldevikDmtTest.find(menu.dmtGrid, menu.getString(R.string.add_money))) != null);
        tile[0].performClick();
        AddMoneyOptions options = AllServicesTest.open(AddMoneyOptions.class, nextStarted());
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

    /** Razorpay's checkout screen, which the app started for its result. */
    static ShadowActivity.IntentForResult checkout(Activity from) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent() != null && started[0].intent.getComponent().getClassName().startsWith("com.razorpay."));
        return started[0];
    }

    /**
     * What Razorpay's checkout hands the app when the payment went through: the ids signed with
     * the key secret. (The SDK's own result path runs its packed analytics code, which can't load
     * on this JVM, so the test calls the listener the SDK calls, as the checkout would.)
     */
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
        // the retailer's limits (a distributor's start at 1000)
        assertEquals("200", addMoney.minimumAmountText.getText().toString());
        waitFor(() -> "5000.00".contentEquals(addMoney.walletBalanceText.getText()));
        addMoney.addMoneyButton.performClick();
        assertEquals(addMoney.getString(R.string.please_enter_amount), addMoney.amountInput.getError().toString());
        addMoney.amountInput.setText("150");
        addMoney.addMoneyButton.performClick();
        assertEquals("Minimum amount to be added to wallet is ₹ 200", addMoney.amountInput.getError().toString());
        addMoney.amountInput.setText("25000");
        addMoney.addMoneyButton.performClick();
        assertEquals("Maximum amount to be added to wallet is ₹ 20000", addMoney.amountInput.getError().toString());

        addMoney.amountBox1000.performClick();
        assertEquals("1000", addMoney.amountInput.getText().toString());
        addMoney.addMoneyButton.performClick();
        checkout(addMoney);
        // the shopper closes the checkout
        addMoney.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment Cancelled", null);
        PasswordTest.toastShows(addMoney.getString(R.string.error) + ": " + addMoney.getString(R.string.payment_cancelled));
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        // paid: the bank's word credits the order, then the checkout hands the app the signed ids
        addMoney.addMoneyButton.performClick();
        checkout(addMoney);
        String orderId = bankPays(backend, "1000");
        addMoney.onPaymentSuccess("pay_1", razorpayPaid(orderId, "pay_1", "wrong_secret"));
        PasswordTest.toastShows("Payment signature does not match");
        addMoney.onPaymentSuccess("pay_1", razorpayPaid(orderId, "pay_1", "st4nd1n_s3cret"));
        PasswordTest.toastShows(addMoney.getString(R.string.amount_added_successfully));
        assertTrue(addMoney.isFinishing());
        // credited once, by the bank's word
        assertEquals(6000.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(1, backend.transactions.size());
        assertEquals("razorpay", backend.transactions.get(0).getString("kind"));
    }

    @Test
    public void payuDebitCardFailsWithItsStandInAndPayusWordShowsInTheWalletSummary() throws Exception {
        AddMoneyNew addMoney = chooseOption("Debit Card", "Debit Card 1");
        addMoney.amountBox500.performClick();
        addMoney.addMoneyButton.performClick();
        // PayU's checkout (a stand-in) answers that the payment failed
        PasswordTest.toastShows(addMoney.getString(R.string.failed_to_add_payment));
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        // PayU tells the backend (its surl) the order was paid: the wallet summary shows the credit
        bankPays(backend, "500");
        HomeActivity home = SupportReferRewardsTest.home();
        HomeDashboardTest.homeTab(home).walletSummaryLayout.performClick();
        WalletSummary summary = SupportReferRewardsTest.open(WalletSummary.class, nextStarted());
        waitFor(() -> summary.summaryList.getAdapter() != null && summary.summaryList.getAdapter().getCount() == 3);
        java.util.List<String> newest = ReportsTest.row(summary.summaryList, 0);
        assertTrue(String.join(" ", newest), newest.containsAll(java.util.List.of(summary.getString(R.string.online_payment), "+ ₹ 500.00", "₹ 5500.00")));
    }
}

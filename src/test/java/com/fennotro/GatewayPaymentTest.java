/*
 * Checks the wallet top-up paths that leave the app: the Cashfree checkout, an external UPI app,
 * the UPI gateway's web page and the countdown screen. Results from other activities are fed back
 * with Robolectric's receiveResult, and credits are made by AddMoneyTest.bankPays on the backend,
 * so the tests can check that the app's own result handling adds no second credit. The last two
 * tests start their screens directly and only check what is shown or loaded.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.PaymentCountdown;
import com.fennotro.wallet.SelectUPIApp;

/**
 * Cashfree from the home screen's gateway tile (its checkout stand-in cancels; a
 * success reported by the test is verified and credited) and a chosen UPI app whose result the
 * stand-in checks against the order; the UPI gateway's page of an order and the payment
 * countdown's app image.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayPaymentTest extends BackendTestBase {

    /**
     * Taps the home tab's add money area, waits until the dialog it raises holds the given tile,
     * then taps that tile; the tile decides which top-up screen opens.
     */
    static void openFromAddMoneyDialog(HomeActivity home, int tile) {
        HomeDashboardTest.homeTab(home).addMoneyLayout.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(tile) != null);
        ShadowDialog.getLatestDialog().findViewById(tile).performClick();
    }

    @Test
    public void cashfreeCancelledChangesNothingAndAPaidOrderIsCredited() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        openFromAddMoneyDialog(home, R.id.pg_upi_layout);
        AddMoneyCashfree cashfree = MobileRechargeTest.open(home, AddMoneyCashfree.class);
        // The minimum is fetched asynchronously, and the check with 50 below relies on it being
        // 100.
        waitFor(() -> "100".equals(cashfree.minimumAmount));
        cashfree.amountInput.setText("50");
        cashfree.payButton.performClick();
        // 50 is below the minimum of 100, so pay stops at a field error that names 100.
        assertEquals(cashfree.getString(R.string.inst_1, "100"), cashfree.amountInput.getError().toString());

        cashfree.amountInput.setText("1500");
        cashfree.payButton.performClick();
        // A one-element array lets the lambda keep the intent it found, because a lambda can
        // capture only effectively final locals; the wait polls until the started activity is the
        // Cashfree checkout.
        ShadowActivity.IntentForResult[] checkout = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (checkout[0] = shadowOf(cashfree).getNextStartedActivityForResult()) != null
                && checkout[0].intent.getComponent() != null && CFPaymentActivity.class.getName().equals(checkout[0].intent.getComponent().getClassName()));
        // the SDK's checkout (a stand-in) answers cancelled
        Activity sdk = Robolectric.buildActivity(CFPaymentActivity.class, checkout[0].intent).setup().get();
        // Hands the checkout's own result code and intent to the screen's result handling, as the
        // system would when that activity finishes; cancelling leaves the wallet at 5000.
        shadowOf(cashfree).receiveResult(checkout[0].intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        // the bank pays the order (credited at once), and the SDK reports success (a test alone does this)
        String orderId = AddMoneyTest.bankPays(backend, "1500");
        // The test builds this intent with the order id from bankPays, so the screen's verify call
        // finds a real paid order.
        Intent paid = new Intent().putExtra("orderId", orderId).putExtra("orderAmount", "1500").putExtra("referenceId", "CF88001")
                .putExtra("txStatus", "SUCCESS").putExtra("txMsg", "Transaction successful");
        shadowOf(cashfree).receiveResult(checkout[0].intent, Activity.RESULT_OK, paid);
        waitFor(cashfree::isFinishing);
        assertEquals(cashfree.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
        // the app's verify finds the order paid and credits nothing more
        assertEquals(6500.0, backend.retailer("9876543210").balance, 0.001);
        // The single transaction is the bank payment's credit: 5000 plus 1500 is 6500, and the
        // verify after success adds neither money nor a record.
        assertEquals(1, backend.transactions.size());
    }

    @Test
    public void chosenUpiAppPaysAndTheStandInCreditsTheOrder() throws Exception {
        AddMoneyTest.upiAppInstalled();
        android.content.pm.PackageInfo phonePe = new android.content.pm.PackageInfo();
        phonePe.packageName = "com.phonepe.app";
        phonePe.applicationInfo = new android.content.pm.ApplicationInfo();
        phonePe.applicationInfo.packageName = phonePe.packageName;
        // Registers a second UPI app package; the picker is then expected to list two rows, with
        // this one at index 1.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(phonePe);
        HomeActivity home = SupportReferRewardsTest.home();
        openFromAddMoneyDialog(home, R.id.upi_apps_layout);
        SelectUPIApp apps = MobileRechargeTest.open(home, SelectUPIApp.class);
        waitFor(() -> apps.listView.getAdapter() != null && apps.listView.getAdapter().getCount() == 2);
        ListView list = apps.listView;
        android.view.View phonePeRow = list.getAdapter().getView(1, null, list);
        // its logo, from the full address the stand-in gives (Picasso hands downloads over a moment later)
        android.widget.ImageView logo = phonePeRow.findViewById(R.id.ivAppLogo);
        // Each poll advances the main looper by 100 ms so the delayed image load can post its
        // result, and stops once the logo is drawn.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return logo.getDrawable() != null;
        });
        phonePeRow.performClick();
        AddMoney upi = MobileRechargeTest.open(apps, AddMoney.class);
        assertEquals("PhonePe", upi.appNameText.getText().toString());
        waitFor(() -> upi.minAmountText.getText().toString().contains("100"));

        upi.amountInput.setText("1000");
        upi.payButton.performClick();
        // The payment goes out as a chooser whose inner intent is bound to the chosen package and
        // carries a UPI link, in which the payee address is URL-encoded, with %40 standing for @.
        Intent chooser = AddMoneyTest.chooser(upi);
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.phonepe.app", pay.getPackage());
        assertTrue(pay.getDataString().contains("pa=shreerecharge%40ybl"));

        // the bank pays (the payer named the amount in the UPI app); the UPI app hands back its success
        AddMoneyTest.bankPays(backend, "1000");
        // The app's result arrives in the response extra as key=value pairs joined by &; a success
        // opens the receipt dialog that the next line waits for.
        shadowOf(upi).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=PP1&responseCode=00&Status=SUCCESS&txnRef=1&ApprovalRefNo=420011"));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvPayeeName) != null);
        assertEquals(upi.getString(R.string.money_added_to_wallet_successfully),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        // 5000 plus the 1000 the bank paid; the UPI success adds no second credit.
        assertEquals(6000.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(1, backend.transactions.size());
    }

    @Test
    public void upiGatewayOpensTheGatewaysPageOfTheOrder() throws Exception {
        // a screen with no entry in the app: started directly
        SupportReferRewardsTest.home();
        // Built directly after home() has logged in; the balance text shows the minimum once it
        // loads.
        UpiPayment gateway = Robolectric.buildActivity(UpiPayment.class).setup().get();
        waitFor(() -> gateway.balanceText.getText().toString().contains("100"));
        gateway.amountInput.setText("50");
        gateway.payButton.performClick();
        assertEquals(gateway.getString(R.string.inst_1, "100"), gateway.amountInput.getError().toString());
        gateway.amountInput.setText("500");
        gateway.payButton.performClick();
        // The order page opens as a new activity that carries the page address in its url extra.
        Intent page = nextStarted();
        assertEquals(UpiGatewayOrder.class.getName(), page.getComponent().getClassName());
        // the page the WebView loads offers the order's UPI link
        try (java.io.InputStream in = new java.net.URL(page.getStringExtra("url")).openStream()) {
            // The test opens that address itself and reads the page, whose UPI link carries the
            // amount with two decimals, 500 as 500.00.
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html, html.contains("&am=500.00"));
        }
    }

    @Test
    public void paymentCountdownShowsTheAppsImageFromTheQrFolder() {
        // a screen with no entry in the app: started directly
        Intent waiting = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PaymentCountdown.class).putExtra("Amount", "500")
                .putExtra("app", "PhonePe").putExtra("img", "phonepe.png").putExtra("UPIID", "shreerecharge@ybl");
        PaymentCountdown countdown = Robolectric.buildActivity(PaymentCountdown.class, waiting).setup().get();
        assertEquals("₹ 500", countdown.amountText.getText().toString());
        // Polling with looper advances lets the image named by the img extra load asynchronously
        // before the drawable is checked.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return countdown.appImage.getDrawable() != null;
        });
    }
}

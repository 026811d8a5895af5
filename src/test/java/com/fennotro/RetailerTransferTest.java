/*
 * Robolectric tests that pay another retailer from the wallet and check both balances in the
 * backend afterwards. One path starts at the home tab's transfer tile, looks the payee up by
 * mobile number and goes through amount, remark and, when the ift_pin preference is on, the PIN
 * screen. The other path takes the QR bitmap from the payee's own My QR screen, signs in as the
 * payer, and feeds that bitmap to the scanner opened from the settings tab. Each screen's result
 * is passed back to the one that opened it, in order, before the balances are checked.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.RTToRTTransferPayment;
import com.fennotro.other_services.RetailerQRScanner;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;
import com.fennotro.ui.SettingsFragment;
import com.fennotro.wallet.RetailerQRView;

/**
 * From the home tab's transfer tile, another retailer found by mobile number is paid from the
 * wallet, with the PIN when the payment screen asks for it; from the settings tab's Internal payment
 * transfer, by scanning the QR the other retailer's app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailerTransferTest extends BackendTestBase {

    /** The home screen of the retailer signed in with this number. */
    static HomeActivity home(String mobile, String password, String customerId) {
        // The session is set up before home opens, so the home screen and its tiles belong to this
        // retailer.
        HomeDashboardTest.loggedIn(mobile, password, customerId);
        return SupportReferRewardsTest.openHome();
    }

    /** The transfer screen the home tab's tile opens for the retailer signed in with this number. */
    static RTToRTTransfer openFromHome(String mobile, String password, String customerId) {
        HomeFragment tab = HomeDashboardTest.homeTab(home(mobile, password, customerId));
        // The transfer tile appears only after the home tab has loaded, so it is clicked once
        // visible.
        waitFor(() -> tab.internalPaymentTransferLayout.getVisibility() == View.VISIBLE);
        tab.internalPaymentTransferLayout.performClick();
        return AllServicesTest.open(RTToRTTransfer.class, nextStarted());
    }

    private static void expectToast(String text) {
        // Polls the most recent toast, so only the latest message counts; an earlier one with
        // different text does not end the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void byMobileNumberWithPin() {
        // Setting this flag before the screens open makes the payment ask for a PIN; the QR test
        // never sets it, and its payment completes without the PIN screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("ift_pin_pref", 0).edit().putBoolean("ift_pin", true).commit();
        RTToRTTransfer transfer = openFromHome("9876543210", "Retail@123", "1001");
        // Numbers are checked in this order: too short gives a field error, the signed-in
        // retailer's own number gives another error, and an unregistered number gets a toast from
        // the backend.
        transfer.txtMobileNumber.setText("98220");
        transfer.btnProceed.performClick();
        assertEquals(transfer.getString(R.string.please_enter_valid_mobile_number), transfer.txtMobileNumber.getError().toString());
        transfer.txtMobileNumber.setText("9876543210");
        transfer.btnProceed.performClick();
        assertEquals(transfer.getString(R.string.please_enter_another_mobile_number), transfer.txtMobileNumber.getError().toString());
        transfer.txtMobileNumber.setText("9822000099");
        transfer.btnProceed.performClick();
        expectToast("No retailer is registered with this mobile number.");

        transfer.txtMobileNumber.setText("9822000001");
        transfer.btnProceed.performClick();
        RTToRTTransferPayment payment = MobileRechargeTest.open(transfer, RTToRTTransferPayment.class);
        assertEquals("Anita Deshmukh", payment.tvRetailerName.getText().toString());
        assertEquals("SR901", payment.tvDisplayID.getText().toString());
        waitFor(() -> "5000.00".contentEquals(payment.tvWalletBalance.getText()));

        // 5000.50 is 0.50 over the loaded 5000.00 balance, so the balance check fires before the
        // remark is even checked.
        payment.txtAmount.setText("5000.50");
        payment.findViewById(R.id.btnTransfer).performClick();
        expectToast(payment.getString(R.string.low_wallet_balance));
        payment.txtAmount.setText("750");
        payment.findViewById(R.id.btnTransfer).performClick();
        assertEquals(payment.getString(R.string.please_enter_remark), payment.txtRemark.getError().toString());
        payment.txtRemark.setText("Stock payment");
        payment.findViewById(R.id.btnTransfer).performClick();

        EnterPIN pin = MobileRechargeTest.open(payment, EnterPIN.class);
        // A wrong PIN only shows a toast, and no transaction is recorded until the right one is
        // entered.
        pin.otpView.setText("4321");
        expectToast(pin.getString(R.string.please_enter_valid_pin));
        assertEquals(0, backend.transactions.size());
        pin.otpView.setText("1234");
        waitFor(pin::isFinishing);
        // Results flow back one step at a time, PIN to payment and then payment to transfer, and
        // the transfer screen closes on the second.
        MobileRechargeTest.returnResult(payment, pin, 9874);
        waitFor(payment::isFinishing);
        expectToast("Rs 750.00 transferred to Anita Deshmukh.");
        MobileRechargeTest.returnResult(transfer, payment, 9874);
        assertTrue(transfer.isFinishing());
        // The payer goes from 5000 to 4250 and the payee from 1500 to 2250, both by the 750 sent.
        assertEquals(4250.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(2250.0, backend.retailer("9822000001").balance, 0.001);
        assertEquals("Stock payment", backend.transactions.get(0).optString("remark"));
    }

    @Test
    public void byScanningTheQrTheOtherRetailerShows() {
        // Anita's app shows her QR (My QR on the same screen)
        RTToRTTransfer hers = openFromHome("9822000001", "Otp@12345", "901");
        // The payee opens My QR from her own transfer screen, and the rendered bitmap is kept to
        // feed to the scanner later.
        hers.findViewById(R.id.myQRLayout).performClick();
        RetailerQRView qrView = AllServicesTest.open(RetailerQRView.class, nextStarted());
        waitFor(() -> qrView.qrImage.getDrawable() != null);
        Bitmap qr = ((BitmapDrawable) qrView.qrImage.getDrawable()).getBitmap();

        // Ramesh scans it, from the settings tab's Internal payment transfer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Signing in as the payer replaces the payee's session, so the captured bitmap is the only
        // thing carried over.
        HomeActivity home = home("9876543210", "Retail@123", "1001");
        SettingsFragment settings = (SettingsFragment) HomeTabsTest.select(home, R.id.navigation_settings);
        SupportReferRewardsTest.find(settings.otherServicesGrid, home.getString(R.string.internal_payment_transfer)).performClick();
        RTToRTTransfer transfer = AllServicesTest.open(RTToRTTransfer.class, nextStarted());
        transfer.ivScanQR.performClick();
        RetailerQRScanner scanner = MobileRechargeTest.open(transfer, RetailerQRScanner.class);
        // The bitmap is handed to the scanner as a preview frame, and a decoded QR finishes the
        // scanner at once.
        scanner.scannerView.onPreviewFrame(qr);
        assertTrue(scanner.isFinishing());
        MobileRechargeTest.returnResult(transfer, scanner, 6666);
        RTToRTTransferPayment payment = MobileRechargeTest.open(transfer, RTToRTTransferPayment.class);
        // The payee's number comes from the scanned QR, not from typing.
        assertEquals("9822000001", payment.tvMobileNumber.getText().toString());
        waitFor(() -> "5000.00".contentEquals(payment.tvWalletBalance.getText()));

        payment.txtAmount.setText("100");
        payment.txtRemark.setText("Change");
        // No PIN screen appears here, because the PIN preference was not set in this test.
        payment.findViewById(R.id.btnTransfer).performClick();
        waitFor(payment::isFinishing);
        // The 100 moves the payer from 5000 to 4900 and the payee from 1500 to 1600.
        assertEquals(4900.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(1600.0, backend.retailer("9822000001").balance, 0.001);
        assertFalse(backend.transactions.isEmpty());
    }
}

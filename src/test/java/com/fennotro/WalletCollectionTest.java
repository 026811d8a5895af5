package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;

/** J47 and J48: the retailer's QR from the stand-in's UPI link; a fund request listed in the deposit history; a collect-pay request. */
@RunWith(RobolectricTestRunner.class)
public class WalletCollectionTest extends BackendTestBase {

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void retailersQrCarriesTheStandInsUpiLink() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        tab.qrLayout.performClick();
        QRActivity qr = MobileRechargeTest.open(home, QRActivity.class);
        waitFor(() -> qr.qrImage.getDrawable() instanceof BitmapDrawable);
        assertEquals("Kumar Mobile Point", qr.companyNameText.getText().toString());
        String link = decode(((BitmapDrawable) qr.qrImage.getDrawable()).getBitmap());
        assertTrue(link, link.startsWith("upi://pay?pa=shreerecharge@okbank&pn=Shree%20Recharge%20Services&tr=upi_"));
        assertTrue(link, link.endsWith("&tn=SR1001&cu=INR"));
    }

    /** Picks the row of an AutoCompleteTextView's list as a tap on its drop-down does. */
    static void pick(android.widget.AutoCompleteTextView input, int position) {
        ListView list = new ListView(input.getContext());
        list.setAdapter(input.getAdapter());
        String text = String.valueOf(input.getAdapter().getItem(position));
        input.getOnItemClickListener().onItemClick(list, null, position, position);
        input.setText(text);
    }

    @Test
    public void fundRequestIsListedPendingInTheDepositHistory() {
        HomeActivity home = SupportReferRewardsTest.home();
        HomeDashboardTest.homeTab(home).requestLayout.performClick();
        FundRequest request = MobileRechargeTest.open(home, FundRequest.class);
        waitFor(() -> request.banks.size() == 2);
        assertEquals("100", request.minAmount);
        pick(request.fromBankInput, 1);
        pick(request.toBankInput, 0);
        pick(request.paymentModeInput, 2);
        request.paymentDateInput.setText("14/12/2026");
        request.transactionNumberInput.setText("UTR20261214A");
        request.remarkInput.setText("NEFT to HDFC");
        request.amountInput.setText("50");
        request.onSendRequestClick(request.sendRequestButton);
        assertEquals(request.getString(R.string.inst_1, "100"), request.amountInput.getError().toString());

        request.amountInput.setText("2500");
        request.onSendRequestClick(request.sendRequestButton);
        waitFor(request::isFinishing);
        assertEquals(request.getString(R.string.fund_request_sent_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        DepositHistory history = Robolectric.buildActivity(DepositHistory.class).setup().get();
        waitFor(() -> history.entries.size() == 10);
        assertEquals(13, history.totalCount);
        DepositHistory.DepositEntry newest = history.entries.get(0);
        assertEquals("UTR20261214A", newest.transactionNumber);
        history.fetchPage();
        waitFor(() -> history.entries.size() == 13);
    }

    @Test
    public void collectPayRequestAsksThePayersUpi() {
        HomeActivity home = SupportReferRewardsTest.home();
        HomeDashboardTest.homeTab(home).addMoneyLayout.performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.collect_pay_request_layout) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.collect_pay_request_layout).performClick();
        CollectPayRequest collect = MobileRechargeTest.open(home, CollectPayRequest.class);
        collect.upiIdInput.setText("ramesh@okaxis");
        collect.amountInput.setText("");
        collect.onSendRequestClick(collect.sendRequestButton);
        assertEquals(collect.getString(R.string.please_enter_amount), collect.amountInput.getError().toString());
        collect.amountInput.setText("750");
        collect.onSendRequestClick(collect.sendRequestButton);
        waitFor(collect::isFinishing);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment request sent to ramesh@okaxis"));
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);
    }
}

/*
 * Covers the wallet's money-in paths from the home screen: the retailer's UPI QR, the two QR
 * screens that create an order each time, a fund request, and a collect-pay request. QR codes are
 * checked by reading the shown bitmap back with ZXing into its UPI link, and that link's order
 * reference drives the backend's payment webhook. Balances are checked in the backend. They move
 * only when a payment is reported as paid; requests that are only sent leave them unchanged. The
 * deposit and payment histories are reached from the reports tab, and the test checks that a new
 * request is listed there as processing.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;
import com.fennotro.other_services.AddBank;
import com.fennotro.payment_gateway.razorpay.AllQR;
import com.fennotro.payment_gateway.razorpay.RazorpayQR;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;

/**
 * The retailer's QR from the stand-in's UPI link, paid and listed in the QR
 * collection report; the Razorpay QR screens' image of a new order; a fund request listed in the deposit history; a retailer with no bank adds
 * one first; a collect-pay request.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletCollectionTest extends BackendTestBase {

    /**
     * Reads a QR bitmap back to its text so tests can assert what the screen really encoded rather
     * than what it was asked to encode.
     */
    static String decode(Bitmap bitmap) throws Exception {
        // getPixels fills the array row by row with a stride of one bitmap width, giving the
        // packed ARGB ints that RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The PURE_BARCODE hint tells the reader the image is only the code with no border or
        // skew, and decoding throws if no code is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void retailersQrCarriesTheStandInsUpiLinkAndItsPaymentIsInTheQrReport() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        // the QR tile reads the KYC status of the profile the home screen loads
        waitFor(() -> app.core.AppUtils.currentUser.getKyc_status() != null);
        tab.qrLayout.performClick();
        QRActivity qr = MobileRechargeTest.open(home, QRActivity.class);
        waitFor(() -> qr.qrImage.getDrawable() instanceof BitmapDrawable);
        assertEquals("Kumar Mobile Point", qr.companyNameText.getText().toString());
        String link = decode(((BitmapDrawable) qr.qrImage.getDrawable()).getBitmap());
        // The part between tr=qr_ and the note is a per-order reference that changes on every run,
        // so only the fixed start and end of the link are compared.
        assertTrue(link, link.startsWith("upi://pay?pa=shreerecharge@okbank&pn=Shree%20Recharge%20Services&tr=qr_"));
        assertTrue(link, link.endsWith("&tn=SR1001&cu=INR"));

        // a customer scans it and pays 250; the bank tells the backend
        backend.handlers.get("payment_webhook").handle(new JSONObject().put("order_id", Uri.parse(link).getQueryParameter("tr")).put("status", "paid")
                .put("amount", "250").put("payer", "Ravi Kumar").put("upi_txn_id", "UPI420001").put("utr_number", "420001"));
        // The webhook call above is handled before the report opens, so the report's first load
        // already includes the payment.
        QRCollectionReport report = ReportsTest.fromReportsTab(home, R.string.qr_collection_report, QRCollectionReport.class);
        waitFor(() -> report.totalCount == 1 && report.collectionItems.size() == 1);
        assertEquals("250.00", report.collectionItems.get(0).getAmount());
        // The payer's name is expected shortened in the report, to the first name and the
        // surname's initial.
        assertEquals("Ravi K", report.collectionItems.get(0).getCustomerName());
        // The reported amount is credited: 5000 + 250 = 5250.
        assertEquals(5250.0, backend.retailer("9876543210").balance, 0.001);
    }

    /** The QR image a screen shows once it has loaded, decoded. */
    static String shownQr(android.widget.ImageView image) throws Exception {
        // The screen sets a BitmapDrawable only once the code is generated, so any earlier
        // drawable is a placeholder and is waited out.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        return decode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void razorpayQrAndAllQrShowTheQrOfANewOrder() throws Exception {
        // screens with no entry in the app: started directly
        SupportReferRewardsTest.home();
        // A home screen is opened first so a user is logged in before the QR screen is built
        // directly.
        RazorpayQR razorpayQr = Robolectric.buildActivity(RazorpayQR.class).setup().get();
        String link = shownQr(razorpayQr.qrImage);
        assertTrue(link, link.startsWith("upi://pay?pa=shreerecharge@okbank&pn=Shree%20Recharge%20Services&tr=qr_") && link.endsWith("&tn=SR1001&cu=INR"));

        // AllQR is given its entries through the QRList and vpa extras; here the list holds a
        // single element.
        Intent tabs = new Intent(RuntimeEnvironment.getApplication(), AllQR.class).putExtra("QRList", new java.util.ArrayList<>(java.util.List.of(1))).putExtra("vpa", "");
        AllQR allQr = Robolectric.buildActivity(AllQR.class, tabs).setup().get();
        waitFor(() -> allQr.findViewById(R.id.ivQR) != null);
        String other = shownQr(allQr.findViewById(R.id.ivQR));
        // A different reference in the second link shows that each screen creates its own order
        // rather than reusing the first.
        assertTrue(other, other.contains("&tr=qr_") && !other.equals(link));
    }

    /** The texts a row of the deposit history shows. */
    static java.util.List<String> shown(DepositHistory history, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, which is
        // why callers wait for row 0 first.
        return HomeTabsTest.texts(history.recyclerView.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void fundRequestIsListedProcessingInTheDepositHistory() {
        HomeActivity home = SupportReferRewardsTest.home();
        GatewayPaymentTest.openFromAddMoneyDialog(home, R.id.bank_layout);
        FundRequest request = SupportReferRewardsTest.open(FundRequest.class, nextStarted());
        // the seed's two banks of the retailer and the account it has saved
        waitFor(() -> request.banks.size() == 3);
        // The minimum amount comes from the backend as the string 100 and drives the amount check
        // below.
        assertEquals("100", request.minAmount);
        pick(request.fromBankInput, 1);
        pick(request.toBankInput, 0);
        pick(request.paymentModeInput, 2);
        request.paymentDateInput.setText("14/12/2026");
        request.transactionNumberInput.setText("UTR20261214A");
        request.remarkInput.setText("NEFT to HDFC");
        request.amountInput.setText("50");
        request.sendRequestButton.performClick();
        // 50 is below the 100 minimum, so the request is refused with the minimum in the message.
        assertEquals(request.getString(R.string.inst_1, "100"), request.amountInput.getError().toString());

        request.amountInput.setText("2500");
        request.sendRequestButton.performClick();
        waitFor(request::isFinishing);
        assertEquals(request.getString(R.string.fund_request_sent_successfully), ShadowToast.getTextOfLatestToast());
        // A fund request only waits for approval, so the balance stays at 5000.
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        DepositHistory history = ReportsTest.fromReportsTab(home, R.string.deposit_history, DepositHistory.class);
        // The first page holds 10 entries, and the row must also be laid out before its texts can
        // be read.
        waitFor(() -> history.entries.size() == 10 && history.recyclerView.findViewHolderForAdapterPosition(0) != null);
        // The total of 13 is the seeded entries plus the new request, which leaves 3 for the next
        // page.
        assertEquals(13, history.totalCount);
        // The newest request comes first, with its transaction number, amount and processing
        // status.
        assertTrue(shown(history, 0).toString(), shown(history, 0).containsAll(java.util.List.of("Tx. No. UTR20261214A", "2500", history.getString(R.string.processing))));
        assertTrue(shown(history, 1).toString(), shown(history, 1).contains(history.getString(R.string.rejected)));
        // scrolled to its end, the list asks for the rest
        history.recyclerView.scrollBy(0, 100000);
        // Reaching the end loads the rest: 10 + 3 = 13 entries.
        waitFor(() -> history.entries.size() == 13);
    }

    @Test
    public void retailerWithNoBankAddsOneAndSendsTheRequestFromIt() {
        // the seed's third retailer has no bank account yet
        HomeDashboardTest.loggedIn("9765432100", "Shop@1234", "1000");
        HomeActivity home = SupportReferRewardsTest.openHome();
        GatewayPaymentTest.openFromAddMoneyDialog(home, R.id.bank_layout);
        // A retailer with no saved bank has nothing to pick as the source, so the screen opens
        // AddBank for a result.
        FundRequest request = SupportReferRewardsTest.open(FundRequest.class, nextStarted());
        // with no bank the screen sends the retailer to add one
        AddBank add = RetailerServicesTest.fillBank(MobileRechargeTest.open(request, AddBank.class), "Mahesh Shinde", "31234567890");
        waitFor(add::isFinishing);
        // Returning AddBank's result to the fund request screen makes it load the new bank, which
        // the next wait checks.
        MobileRechargeTest.returnResult(request, add, 1);
        waitFor(() -> request.banks.size() == 1);
        String bank = request.banks.get(0).toString();
        // Each bank entry's text ends in " - " and the holder's name, so the new account is
        // recognised by the name entered.
        assertTrue(bank, bank.endsWith(" - Mahesh Shinde"));

        pick(request.fromBankInput, 0);
        pick(request.toBankInput, 1);
        pick(request.paymentModeInput, 0);
        request.paymentDateInput.setText("15/12/2026");
        request.remarkInput.setText("Cash deposit");
        request.amountInput.setText("1200");
        request.sendRequestButton.performClick();
        waitFor(request::isFinishing);

        FundRequestSummary summary = ReportsTest.fromReportsTab(home, R.string.payment_history, FundRequestSummary.class);
        waitFor(() -> summary.listView.getAdapter() != null && summary.listView.getAdapter().getCount() == 1);
        java.util.List<String> row = ReportsTest.row(summary.listView, 0);
        // The summary row must carry the exact from and to bank texts the form showed, plus the
        // processing status.
        assertTrue(row.toString(), row.contains(bank) && row.contains(request.toBankInput.getText().toString()) && row.contains(summary.getString(R.string.processing)));
    }

    @Test
    public void collectPayRequestAsksThePayersUpiAndTheirApprovalIsCredited() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        GatewayPaymentTest.openFromAddMoneyDialog(home, R.id.collect_pay_request_layout);
        CollectPayRequest collect = MobileRechargeTest.open(home, CollectPayRequest.class);
        collect.upiIdInput.setText("ramesh@okaxis");
        collect.amountInput.setText("");
        collect.sendRequestButton.performClick();
        // An empty amount is refused on the field before any request is sent.
        assertEquals(collect.getString(R.string.please_enter_amount), collect.amountInput.getError().toString());
        collect.amountInput.setText("750");
        collect.sendRequestButton.performClick();
        waitFor(collect::isFinishing);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment request sent to ramesh@okaxis"));
        // Sending a collect request credits nothing until the payer approves it.
        assertEquals(5000.0, backend.retailer("9876543210").balance, 0.001);

        // the payer approves it in their UPI app; the bank tells the backend
        AddMoneyTest.bankPays(backend, "750");
        // The approval's 750 is credited: 5000 + 750 = 5750.
        assertEquals(5750.0, backend.retailer("9876543210").balance, 0.001);
        // The backend records the credit with kind collect, which tells it apart from the QR and
        // gateway payments.
        assertEquals("collect", backend.transactions.get(0).getString("kind"));
    }
}

package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;

/**
 * A broadband bill fetched (BROADBAND_BILL_INFO) and paid (BROADBAND_RECHARGE); an unknown
 * number is told so. Broadband opens from the repeat button of an earlier broadband payment in the
 * transaction history, as the other bill screens do (the helpers below).
 */
@RunWith(RobolectricTestRunner.class)
public class BroadbandTest extends BackendTestBase {

    /** The home of Mahesh Shinde, the seed's retailer whose transaction history holds earlier bill payments (PIN 2468). */
    static HomeActivity maheshHome() {
        return RetailerTransferTest.home("9765432100", "Shop@1234", "1000");
    }

    /** The details of the earlier transaction with this number, searched in the reports tab's transaction history. */
    static TransactionHistoryDetails earlier(HomeActivity home, String number) {
        TransactionHistory history = ReportsTest.fromReportsTab(home, R.string.transaction_history, TransactionHistory.class);
        waitFor(() -> history.resultsList.getAdapter() != null);
        history.searchInput.setText(number);
        ReportsTest.search(history.resultsList, history.searchButton::performClick);
        assertEquals(1, history.resultsList.getAdapter().getCount());
        history.resultsList.getAdapter().getView(0, null, history.resultsList).performClick();
        return AllServicesTest.open(TransactionHistoryDetails.class, nextStarted());
    }

    /** Taps the details' repeat button: the screen it opens, once the earlier transaction's operator is filled in. */
    static <T extends Activity> T repeat(TransactionHistoryDetails details, Class<T> type, String operatorId) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the earlier screens opened is not the repeat's
        }
        details.retryButton.performClick();
        T screen = AllServicesTest.open(type, nextStarted());
        TextView id = screen.findViewById(R.id.txtOperatorID) != null ? screen.findViewById(R.id.txtOperatorID) : screen.findViewById(R.id.tvOperatorID);
        waitFor(() -> operatorId.contentEquals(id.getText()));
        return screen;
    }

    /** Hands the confirm screen's result back and returns the title of the dialog the screen shows. */
    static String resultTitle(Activity screen, Activity confirm, int requestCode) {
        Dialog before = ShadowDialog.getLatestDialog();
        MobileRechargeTest.returnResult(screen, confirm, requestCode);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(true, done != before);
        return ((TextView) done.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Taps the confirm button, types the PIN, and returns the title of the dialog the screen then shows. */
    static String confirmed(Activity screen, Activity confirm, View confirmButton, String pin, int requestCode) {
        confirmButton.performClick();
        MobileRechargeTest.typePin(confirm, pin);
        waitFor(confirm::isFinishing);
        return resultTitle(screen, confirm, requestCode);
    }

    /** The screen the repeat opens again lists the refused payment among its recent ones, as failed. */
    static void failedInRecent(TransactionHistoryDetails details, Class<? extends Activity> type, String operatorId) {
        Activity again = repeat(details, type, operatorId);
        ViewGroup recent = again.findViewById(R.id.recent_recharge_layout);
        waitFor(() -> recent.getChildCount() == 1);
        assertEquals(again.getString(R.string.failed), ((TextView) recent.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void billFetchedAndPaid() {
        Broadband broadband = repeat(earlier(maheshHome(), "0221234567"), Broadband.class, "101");
        assertEquals("Airtel Xstream Fiber", broadband.operatorInput.getText().toString());
        broadband.mobileNumberInput.setText("9765432100");
        broadband.broadbandNumber.setText("");
        broadband.findViewById(R.id.btnViewBill).performClick();
        assertEquals(broadband.getString(R.string.please_enter_customer_id), broadband.broadbandNumber.getError().toString());
        broadband.broadbandNumber.setText("0229999999");
        broadband.findViewById(R.id.btnViewBill).performClick();
        waitFor(() -> "Bill not found for this number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        broadband.broadbandNumber.setText("0221234567");
        broadband.findViewById(R.id.btnViewBill).performClick();
        BroadbandConfirm confirm = MobileRechargeTest.open(broadband, BroadbandConfirm.class);
        assertEquals("Rahul Verma", confirm.customerNameView.getText().toString());
        assertEquals("999.00", confirm.amountInput.getText().toString());
        assertEquals(broadband.getString(R.string.recharge_request_submitted), confirmed(broadband, confirm, confirm.confirmButton, "2468", 7001));

        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("BroadBand", backend.transactions.get(0).optString("service"));
        assertEquals(1501.0, backend.retailer("9765432100").balance, 0.001);
    }
}

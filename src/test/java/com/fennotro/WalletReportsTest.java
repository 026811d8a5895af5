/*
 * Checks the wallet reports against the seeded backend. The wallet summary is opened from the home
 * tab and narrowed by a date range. The transaction history is opened from the reports tab's first
 * tile, searched by number, and opened to its details. Each search replaces the list's adapter, so
 * the tests keep the old adapter and wait for a different instance rather than for a count. A
 * failing history request must still clear the loading placeholder.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;
import com.fennotro.ui.ReportsFragment;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

/** The wallet summary by date range and the transaction history, with their details (copy, support call). */
@RunWith(RobolectricTestRunner.class)
public class WalletReportsTest extends BackendTestBase {

    @Test
    public void walletSummaryByDateRangeAndDetails() {
        HomeActivity home = SupportReferRewardsTest.home();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        tab.walletSummaryLayout.performClick();
        WalletSummary summary = MobileRechargeTest.open(home, WalletSummary.class);
        // Both the entries and the balance load asynchronously and separately, so each gets its
        // own wait.
        waitFor(() -> summary.summaryList.getAdapter() != null && summary.summaryList.getAdapter().getCount() == 2);
        waitFor(() -> "5000.00".contentEquals(summary.balanceView.getText()));

        summary.fromDateInput.setText("15/11/2026");
        summary.toDateInput.setText("30/11/2026");
        ListAdapter before = summary.summaryList.getAdapter();
        summary.searchButton.performClick();
        // A search swaps in a new adapter, so comparing instances tells a finished search from the
        // old list still on screen.
        waitFor(() -> summary.summaryList.getAdapter() != before);
        // The range from 15/11/2026 to 30/11/2026 keeps one of the two entries.
        assertEquals(1, summary.summaryList.getAdapter().getCount());

        summary.summaryList.performItemClick(summary.summaryList.getAdapter().getView(0, null, summary.summaryList), 0, 0);
        WalletSummaryDetails details = MobileRechargeTest.open(summary, WalletSummaryDetails.class);
        // A debit shows the rupee sign, two decimals and Dr.
        assertEquals("₹ 199.00 Dr", details.amountView.getText().toString());
        assertEquals("Recharge of 9812300001", details.narrationView.getText().toString());
        assertEquals("9812300001", details.rechargeNumberView.getText().toString());
    }

    @Test
    public void transactionHistoryFromTheReportsAndItsDetails() {
        HomeActivity home = SupportReferRewardsTest.home();
        ReportsFragment fragment = (ReportsFragment) HomeTabsTest.select(home, R.id.navigation_reports);
        // The first tile of the reports grid opens the transaction history.
        fragment.menuGrid.performItemClick(fragment.menuGrid.getAdapter().getView(0, null, fragment.menuGrid), 0, 0);
        TransactionHistory history = MobileRechargeTest.open(home, TransactionHistory.class);
        waitFor(() -> history.resultsList.getAdapter() != null);
        assertEquals(1, history.resultsList.getAdapter().getCount());

        history.searchInput.setText("9800000000");
        ListAdapter before = history.resultsList.getAdapter();
        history.searchButton.performClick();
        waitFor(() -> history.resultsList.getAdapter() != before);
        // A number with no transactions gives an empty list rather than keeping the earlier
        // results.
        assertTrue(history.resultsList.getAdapter().isEmpty());

        history.searchInput.setText("9812300001");
        // The empty adapter is kept so the wait below notices the next search's adapter even
        // though both are new.
        ListAdapter none = history.resultsList.getAdapter();
        history.searchButton.performClick();
        waitFor(() -> history.resultsList.getAdapter() != none && history.resultsList.getAdapter().getCount() == 1);
        // The click is made on a freshly built row view, so the row's own click handler is what
        // opens the details.
        history.resultsList.getAdapter().getView(0, null, history.resultsList).performClick();
        TransactionHistoryDetails details = MobileRechargeTest.open(history, TransactionHistoryDetails.class);
        assertEquals("9812300001", details.numberText.getText().toString());
        assertEquals("Tx. ID 90001", details.transactionIdText.getText().toString());

        // the operator's reference copied, and the support number (the first of the backend's) called
        details.findViewById(R.id.btnCopy).performClick();
        assertEquals("Text copied to clipboard.", ShadowToast.getTextOfLatestToast());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) details.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copy button puts the operator's reference on the clipboard, not the transaction ID
        // shown.
        assertEquals("JIO55120", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Granting CALL_PHONE lets the screen place the call directly instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        details.supportCallLayout.performClick();
        Intent[] call = new Intent[1];
        // (the screens the test went through are on the same list of started ones)
        waitFor(() -> (call[0] = shadowOf(details).getNextStartedActivity()) != null && Intent.ACTION_CALL.equals(call[0].getAction()));
        assertEquals("tel:+919800000001", call[0].getDataString());
    }

    @Test
    public void transactionHistoryThatFailsToLoadLetsGoOfItsPlaceholder() {
        // Every transaction history request now throws, so the screen's failure path runs.
        backend.handlers.put("transaction_history", request -> {
            throw new IllegalStateException("history down");
        });
        HomeActivity home = SupportReferRewardsTest.home();
        ReportsFragment fragment = (ReportsFragment) HomeTabsTest.select(home, R.id.navigation_reports);
        fragment.menuGrid.performItemClick(fragment.menuGrid.getAdapter().getView(0, null, fragment.menuGrid), 0, 0);
        TransactionHistory history = MobileRechargeTest.open(home, TransactionHistory.class);
        // The placeholder is hidden on failure as well as on success, so waiting on it marks the
        // end of the load.
        waitFor(() -> history.shimmerLayout.getVisibility() == View.GONE);
        assertEquals(history.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // On failure the screen shows its empty view and a generic error toast instead of the
        // list.
        assertEquals(View.VISIBLE, history.emptyView.getVisibility());
    }
}

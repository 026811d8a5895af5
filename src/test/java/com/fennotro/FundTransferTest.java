package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.FundTransferRequest;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.WalletTopup;
import com.fennotro.shreerecharge.R;


/**
 * A distributor moves money to and from a member's wallet (both wallets change, both record
 * it, the credit/debit report lists it); the wallet top-up, internal transfer, earning and
 * fund request reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FundTransferTest extends BackendTestBase {

    /** The distributor DT1004 (under MD1003, with SR1005 and SR1006 under it) on its home screen. */
    static HomeActivity distributorHome() {
        return RetailerTransferTest.home("9000000004", "Dist@123", "1004");
    }

    /** Taps the settings tab's service cell with that title once the member permissions have shown it. */
    static Intent fromSettings(HomeActivity home, int title) {
        // Choosing the tab again would put a new settings fragment in place of the shown one.
        if (HomeActivity.bottomNavigation.getSelectedItemId() != R.id.navigation_settings) {
            HomeActivity.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        }
        android.view.View[] cell = new android.view.View[1];
        waitFor(() -> home.findViewById(R.id.glOtherServices) != null
                && (cell[0] = SupportReferRewardsTest.find(home.findViewById(R.id.glOtherServices), home.getString(title))) != null);
        cell[0].performClick();
        return nextStarted();
    }

    /** The row of the list whose texts hold the text. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.join(" ", ReportsTest.row(list, i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Opens the member's transfer form from the list, sends the amount and hands the answer back to the list. */
    static void transfer(FundTransfer members, String displayId, int funding, String amount) {
        waitFor(() -> members.listView.getAdapter() != null && members.listView.getAdapter().getCount() > 0);
        int row = rowWith(members.listView, displayId);
        members.listView.performItemClick(members.listView.getAdapter().getView(row, null, members.listView), row, row);
        FundTransferRequest form = MobileRechargeTest.open(members, FundTransferRequest.class);
        pick(form.txtSelectFunding, form.getString(funding));
        form.txtAmount.setText(amount);
        form.txtOptionalMessage.setText("Float for the week");
        form.btnSubmit.performClick();
        waitFor(form::isFinishing);
        MobileRechargeTest.returnResult(members, form, 555);
    }

    @Test
    public void distributorTransfersToAMemberAndBothWalletsAndReportsChange() {
        HomeActivity home = distributorHome();
        FundTransfer members = SupportReferRewardsTest.open(FundTransfer.class, fromSettings(home, R.string.add_debit_fund));
        transfer(members, "SR1005", R.string.add_funding, "500");
        waitFor(() -> home.getString(R.string.fund_transfer_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(19500.0, backend.retailer("9000000004").balance, 0.001);
        assertEquals(2000.0, backend.retailer("9000000005").balance, 0.001);
        // The list is fetched again with the member's new balance.
        waitFor(() -> members.listView.getAdapter() != null && String.join(" ", ReportsTest.row(members.listView, rowWith(members.listView, "SR1005"))).contains("2000"));

        // Taking money back that the distributor's own wallet can't cover is refused by the server.
        transfer(members, "SR1006", R.string.add_funding, "25000");
        waitFor(() -> home.getString(R.string.insufficient_balance).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(800.0, backend.retailer("9000000006").balance, 0.001);

        MemberCreditDebit report = ReportsTest.fromReportsTab(home, R.string.member_credit_debit_report, MemberCreditDebit.class);
        waitFor(() -> report.listView.getAdapter() != null);
        assertEquals(1, report.listView.getAdapter().getCount());
        List<String> row = ReportsTest.row(report.listView, 0);
        assertTrue(String.join(" ", row), row.contains("Ravi More (SR1005)"));
        assertTrue(row.contains("Float for the week"));
    }

    @Test
    public void walletTopupInternalTransferEarningAndFundRequestReports() throws Exception {
        HomeActivity home = distributorHome();
        FundTransfer members = SupportReferRewardsTest.open(FundTransfer.class, fromSettings(home, R.string.add_debit_fund));
        transfer(members, "SR1006", R.string.add_funding, "300");
        waitFor(() -> backend.retailer("9000000006").balance == 1100.0);
        transfer(members, "SR1006", R.string.deduct_funding, "100");
        waitFor(() -> backend.retailer("9000000006").balance == 1000.0);

        // The member wallet top-up report: pick the member, see what it was given and what was taken.
        MemberTransactionHistory pick = ReportsTest.fromReportsTab(home, R.string.member_wallet_topup, MemberTransactionHistory.class);
        waitFor(() -> pick.listView.getAdapter() != null && pick.listView.getAdapter().getCount() == 2);
        int row = rowWith(pick.listView, "SR1006");
        pick.listView.getAdapter().getView(row, null, pick.listView).performClick();
        WalletTopup topups = SupportReferRewardsTest.open(WalletTopup.class, nextStarted());
        waitFor(() -> topups.fundRequestList.getAdapter() != null);
        assertEquals(2, topups.fundRequestList.getAdapter().getCount());
        assertTrue(String.join(" ", ReportsTest.row(topups.fundRequestList, 1)).contains("300"));

        // The internal transfer report holds both transfers of the distributor.
        InternalPaymentTransferReport internal = ReportsTest.fromReportsTab(home, R.string.internal_payment_transfer_report, InternalPaymentTransferReport.class);
        waitFor(() -> internal.listView.getAdapter() != null && internal.listView.getAdapter().getCount() == 2);
        assertTrue(String.join(" ", ReportsTest.row(internal.listView, 0)).contains("Sunita Kale"));

        // A retailer's earning: the commission of its package on its recharges; its fund requests, none after a turned-round range.
        HomeActivity retailerHome = SupportReferRewardsTest.home();
        ReportsTest.recharge(backend, retailerHome, "1234", "7000012345", "149");
        MyEarning earning = ReportsTest.fromReportsTab(retailerHome, R.string.my_earning, MyEarning.class);
        waitFor(() -> earning.reportList.getAdapter() != null && earning.reportList.getAdapter().getCount() == 1);
        assertEquals("2.98", earning.commissionView.getText().toString().replaceAll("[^0-9.]", ""));
        // Searched again over a range that ends yesterday, it finds nothing.
        earning.fromDateInput.setText(ReportsTest.day(-1));
        earning.toDateInput.setText(ReportsTest.day(-1));
        ReportsTest.search(earning.reportList, () -> earning.findViewById(R.id.btnSearch).performClick());
        assertEquals(0, earning.reportList.getAdapter().getCount());
        FundRequestSummary requests = ReportsTest.fromReportsTab(retailerHome, R.string.payment_history, FundRequestSummary.class);
        waitFor(() -> requests.listView.getAdapter() != null);
        assertTrue(requests.listView.getAdapter().getCount() > 0);
        requests.fromDateField.setText(ReportsTest.day(1));
        requests.toDateField.setText(ReportsTest.day(0));
        ReportsTest.search(requests.listView, () -> requests.searchButton.performClick());
        assertEquals(0, requests.listView.getAdapter().getCount());
    }
}

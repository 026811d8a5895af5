package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TransactionReport;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;
import com.fennotro.ui.ReportsFragment;
import com.fennotro.wallet.QRActivity;

import backend.Backend;

/**
 * The transaction report (range, number, one recharge), the recharge report and
 * today's sales, and the QR collection report with its chart, computed by the stand-in from the
 * transactions it recorded; a from-date after the to-date finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends BackendTestBase {

    /** Opens the reports tab and taps the entry with that label; returns the screen it starts. */
    static <T extends android.app.Activity> T fromReportsTab(HomeActivity home, int label, Class<T> type) {
        ReportsFragment reports = (ReportsFragment) HomeTabsTest.select(home, R.id.navigation_reports);
        ListAdapter grid = reports.menuGrid.getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            if (HomeTabsTest.texts(grid.getView(i, null, reports.menuGrid)).contains(home.getString(label))) {
                reports.menuGrid.performItemClick(grid.getView(i, null, reports.menuGrid), i, i);
                return SupportReferRewardsTest.open(type, nextStarted());
            }
        }
        throw new AssertionError("no entry " + home.getString(label));
    }

    /** The texts of every row the list shows. */
    static List<String> row(ListView list, int position) {
        return HomeTabsTest.texts(list.getAdapter().getView(position, null, list));
    }

    /** Runs the search and waits for the list's new rows. */
    static void search(ListView list, Runnable search) {
        ListAdapter before = list.getAdapter();
        search.run();
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
    }

    static String day(int daysFromToday) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + daysFromToday * 86400000L));
    }

    /** The home tab, shown again if another tab is. */
    static HomeActivity homeTabOf(HomeActivity home) {
        if (HomeActivity.bottomNavigation.getSelectedItemId() != R.id.navigation_home) {
            HomeTabsTest.select(home, R.id.navigation_home);
        }
        return home;
    }

    /**
     * A prepaid recharge from the home tile, paid from the wallet with the PIN typed where the app
     * asks; the confirm screen closes once the request is sent, so this waits until the stand-in
     * has taken it.
     */
    static void recharge(Backend backend, HomeActivity home, String pin, String number, String amount) {
        int recorded = backend.transactions.size();
        MobileActivity mobile = MobileRechargeTest.prepaid(homeTabOf(home), number, amount);
        mobile.proceedButton.performClick();
        MobileRechargeConfirm confirm = MobileRechargeTest.open(mobile, MobileRechargeConfirm.class);
        MobileRechargeTest.payFromWallet(confirm, confirm.confirmButton, pin);
        waitFor(() -> confirm.isFinishing() && backend.transactions.size() > recorded);
    }

    @Test
    public void transactionReportListsTodayFindsANumberAndShowsOneRecharge() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        recharge(backend, home, "1234", "9876512345", "199");
        // Not one of Jio's plans: refused and kept as failed.
        recharge(backend, home, "1234", "7000012345", "250");

        TransactionReport report = fromReportsTab(home, R.string.transaction_report, TransactionReport.class);
        waitFor(() -> report.lvReport.getAdapter() != null);
        assertEquals(2, report.lvReport.getAdapter().getCount());
        assertTrue(row(report.lvReport, 0).contains("7000012345"));
        assertTrue(row(report.lvReport, 0).contains(home.getString(R.string.failed)));
        assertTrue(row(report.lvReport, 1).contains("9876512345"));
        assertTrue(row(report.lvReport, 1).contains(home.getString(R.string.success)));

        report.number.setText("98765");
        search(report.lvReport, () -> report.findViewById(R.id.btnSearch).performClick());
        assertEquals(1, report.lvReport.getAdapter().getCount());
        assertTrue(row(report.lvReport, 0).contains("9876512345"));

        // A from-date after the to-date finds nothing.
        report.txtFromDate.setText(day(1));
        report.txtToDate.setText(day(0));
        search(report.lvReport, () -> report.findViewById(R.id.btnSearch).performClick());
        assertEquals(0, report.lvReport.getAdapter().getCount());
        assertEquals(View.VISIBLE, report.emptyView.getVisibility());

        // The prepaid screen's recent recharge opens the report on that one recharge.
        MobileActivity mobile = MobileRechargeTest.prepaid(homeTabOf(home), "", "");
        waitFor(() -> HomeTabsTest.texts(mobile.recentRechargeLayout).contains("9876512345"));
        for (int i = 0; i < mobile.recentRechargeLayout.getChildCount(); i++) {
            if (HomeTabsTest.texts(mobile.recentRechargeLayout.getChildAt(i)).contains("9876512345")) {
                mobile.recentRechargeLayout.getChildAt(i).performClick();
                break;
            }
        }
        TransactionReport one = SupportReferRewardsTest.open(TransactionReport.class, nextStarted());
        waitFor(() -> one.lvReport.getAdapter() != null);
        assertEquals(1, one.lvReport.getAdapter().getCount());
        assertTrue(row(one.lvReport, 0).contains("9876512345"));
    }

    @Test
    public void rechargeReportAndTodaysSalesAddUpTheRecharges() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        recharge(backend, home, "1234", "7000012345", "239");
        recharge(backend, home, "1234", "9900012345", "179");
        recharge(backend, home, "1234", "9876512345", "500");

        RechargeReport recharges = fromReportsTab(home, R.string.recharge_report, RechargeReport.class);
        waitFor(() -> "\u20B9 418.00".contentEquals(recharges.todaysRechargeAmountView.getText()));
        assertEquals("2", recharges.todaysTotalRechargeView.getText().toString());
        assertEquals("\u20B9 418.00", recharges.thisMonthRechargeAmountView.getText().toString());
        assertEquals("\u20B9 0.00", recharges.yesterdaysRechargeAmountView.getText().toString());
        // The retailer's package: 2% on Jio, 3% on Vi.
        assertEquals("\u20B9 10.15", recharges.commissionEarnedView.getText().toString());

        TodaysSalesReport sales = fromReportsTab(home, R.string.todays_sales_report, TodaysSalesReport.class);
        waitFor(() -> sales.grid.getChildCount() == 8);
        List<String> cells = HomeTabsTest.texts(sales.grid);
        assertEquals("5000.00", cells.get(cells.indexOf(home.getString(R.string.opening_balance)) + 1));
        // The commission is credited with each recharge.
        assertEquals("4592.15", cells.get(cells.indexOf(home.getString(R.string.closing_balance)) + 1));
        assertEquals("418.00", cells.get(cells.indexOf(home.getString(R.string.total_recharge)) + 1));
        assertEquals("10.15", cells.get(cells.indexOf(home.getString(R.string.commission)) + 1));

        // The day book refuses a turned-round range.
        sales.fromDate.setText(day(1));
        sales.search.performClick();
        waitFor(() -> home.getString(R.string.failed_to_get_data).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qrCollectionReportPagesTheCollectionsAndChartsThem() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        // Eleven customers scan the retailer's QR (a new one each time the QR tile is opened) and pay; the bank tells the backend.
        waitFor(() -> app.core.AppUtils.currentUser.getKyc_status() != null);
        for (int i = 1; i <= 11; i++) {
            tab.qrLayout.performClick();
            QRActivity qr = MobileRechargeTest.open(home, QRActivity.class);
            String link = WalletCollectionTest.shownQr(qr.qrImage);
            backend.handlers.get("payment_webhook").handle(new JSONObject().put("order_id", Uri.parse(link).getQueryParameter("tr")).put("status", "paid")
                    .put("amount", String.valueOf(10 * i)).put("payer", "Ravi Kumar"));
        }
        QRCollectionReport report = fromReportsTab(home, R.string.qr_collection_report, QRCollectionReport.class);
        waitFor(() -> report.totalCount == 11 && report.collectionItems.size() == 10 && report.recyclerView.getChildCount() > 0);
        // Newest first, the payer's surname cut to its initial.
        assertEquals("110.00", report.collectionItems.get(0).getAmount());
        assertEquals("Ravi K", report.collectionItems.get(0).getCustomerName());
        // Scrolled to its end, the list asks for the next page.
        report.recyclerView.scrollBy(0, 10000);
        waitFor(() -> report.collectionItems.size() == 11);
        // One column for today, with the day's total.
        waitFor(() -> report.chartView.chart != null);
        com.anychart.core.cartesian.series.Column column = ((com.anychart.charts.Cartesian) report.chartView.chart).series.get(0);
        assertEquals(1, column.data.size());
        assertEquals(660.0, ((Number) column.data.get(0).getValue("value")).doubleValue(), 0.001);
    }
}

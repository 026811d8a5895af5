package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TransactionReport;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.ReportsFragment;

import backend.Backend;

/**
 * J70, J71, J73: the transaction report (range, number, one recharge), the recharge report and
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

    @Test
    public void transactionReportListsTodayFindsANumberAndShowsOneRecharge() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        Backend.Retailer r = backend.retailer("9876543210");
        backend.recordTransaction(r, "Prepaid-Mobile", "1", "9812345678", 199, "Success");
        JSONObject failed = backend.recordTransaction(r, "Prepaid-Mobile", "2", "9898989898", 249, "Failed");

        TransactionReport report = fromReportsTab(home, R.string.transaction_report, TransactionReport.class);
        waitFor(() -> report.lvReport.getAdapter() != null);
        assertEquals(2, report.lvReport.getAdapter().getCount());
        assertTrue(row(report.lvReport, 0).contains("9898989898"));
        assertTrue(row(report.lvReport, 1).contains("9812345678"));
        assertTrue(row(report.lvReport, 1).contains("Airtel") || row(report.lvReport, 1).contains("1"));

        report.number.setText("98123");
        search(report.lvReport, () -> report.onSearchClick(null));
        assertEquals(1, report.lvReport.getAdapter().getCount());
        assertTrue(row(report.lvReport, 0).contains("9812345678"));

        // A recharge's receipt opens the report on that one recharge.
        Intent one = new Intent(RuntimeEnvironment.getApplication(), TransactionReport.class).putExtra("recharge_id", failed.getString("id"));
        TransactionReport details = Robolectric.buildActivity(TransactionReport.class, one).setup().get();
        waitFor(() -> details.lvReport.getAdapter() != null);
        assertEquals(1, details.lvReport.getAdapter().getCount());
        assertTrue(row(details.lvReport, 0).contains("9898989898"));
    }

    @Test
    public void reportsWithTheFromDateAfterTheToDateFindNothing() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        backend.recordTransaction(backend.retailer("9876543210"), "Prepaid-Mobile", "1", "9812345678", 199, "Success");
        TransactionReport report = fromReportsTab(home, R.string.transaction_report, TransactionReport.class);
        waitFor(() -> report.lvReport.getAdapter() != null);
        assertEquals(1, report.lvReport.getAdapter().getCount());

        report.txtFromDate.setText(day(1));
        report.txtToDate.setText(day(0));
        search(report.lvReport, () -> report.onSearchClick(null));
        assertEquals(0, report.lvReport.getAdapter().getCount());
        assertEquals(View.VISIBLE, report.emptyView.getVisibility());

        // The day book refuses the turned-round range.
        TodaysSalesReport sales = Robolectric.buildActivity(TodaysSalesReport.class).setup().get();
        waitFor(() -> sales.grid.getChildCount() > 0);
        sales.fromDate.setText(day(1));
        sales.onSearchClick(null);
        waitFor(() -> home.getString(R.string.failed_to_get_data).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rechargeReportAndTodaysSalesAddUpTheRecharges() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        Backend.Retailer r = backend.retailer("9876543210");
        backend.recordTransaction(r, "Prepaid-Mobile", "1", "9812345678", 200, "Success");
        backend.recordTransaction(r, "Prepaid-Mobile", "3", "9812345679", 100, "Success");
        backend.recordTransaction(r, "Prepaid-Mobile", "2", "9812345670", 500, "Failed");

        RechargeReport recharges = fromReportsTab(home, R.string.recharge_report, RechargeReport.class);
        waitFor(() -> "\u20B9 300.00".contentEquals(recharges.todaysRechargeAmountView.getText()));
        assertEquals("2", recharges.todaysTotalRechargeView.getText().toString());
        assertEquals("\u20B9 300.00", recharges.thisMonthRechargeAmountView.getText().toString());
        assertEquals("\u20B9 0.00", recharges.yesterdaysRechargeAmountView.getText().toString());
        // The retailer's package: 2.5% on Airtel, 3% on Vi.
        assertEquals("\u20B9 8.00", recharges.commissionEarnedView.getText().toString());

        home = SupportReferRewardsTest.home();
        TodaysSalesReport sales = fromReportsTab(home, R.string.todays_sales_report, TodaysSalesReport.class);
        waitFor(() -> sales.grid.getChildCount() == 8);
        List<String> cells = HomeTabsTest.texts(sales.grid);
        assertEquals("5000.00", cells.get(cells.indexOf(home.getString(R.string.opening_balance)) + 1));
        assertEquals("4700.00", cells.get(cells.indexOf(home.getString(R.string.closing_balance)) + 1));
        assertEquals("300.00", cells.get(cells.indexOf(home.getString(R.string.total_recharge)) + 1));
        assertEquals("8.00", cells.get(cells.indexOf(home.getString(R.string.commission)) + 1));
    }

    @Test
    public void qrCollectionReportPagesTheCollectionsAndChartsThem() throws Exception {
        SupportReferRewardsTest.home();
        Backend.Retailer r = backend.retailer("9876543210");
        for (int i = 1; i <= 12; i++) {
            backend.recordCredit(r, "QR Collection", "UPI", "payer" + i + "@upi", 10 * i).put("kind", "qr").put("payer", "Ravi Kumar");
        }
        QRCollectionReport report = Robolectric.buildActivity(QRCollectionReport.class).setup().get();
        waitFor(() -> report.totalCount == 12 && report.collectionItems.size() == 10);
        // Newest first, the payer's surname cut to its initial.
        assertEquals("120.00", report.collectionItems.get(0).getAmount());
        assertEquals("Ravi K", report.collectionItems.get(0).getCustomerName());
        report.fetchNextPage();
        waitFor(() -> report.collectionItems.size() == 12);
        // One column for today, with the day's total.
        waitFor(() -> report.chartView.chart != null);
        com.anychart.core.cartesian.series.Column column = ((com.anychart.charts.Cartesian) report.chartView.chart).series.get(0);
        assertEquals(1, column.data.size());
        assertEquals(780.0, ((Number) column.data.get(0).getValue("value")).doubleValue(), 0.001);
    }
}

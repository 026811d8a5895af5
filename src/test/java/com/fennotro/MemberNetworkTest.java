package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.create_package.CreatePackage;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.reports.MemberProfitReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MemberTransactionHistoryDetails;
import com.fennotro.reports.MyDownline;
import com.fennotro.reports.TotalTeamMembers;
import com.fennotro.shreerecharge.R;

import backend.Backend;

/**
 * J64: a distributor's downline tree, team counts, a member's transaction history and the profit
 * on it; J65: the retailer's commission, and a distributor's packages created and their
 * commission edited.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberNetworkTest extends BackendTestBase {

    @Test
    public void downlineTeamAndAMembersHistoryAndProfit() throws Exception {
        HomeActivity home = FundTransferTest.distributorHome();
        Backend.Retailer member = backend.retailer("9000000005");
        backend.recordTransaction(member, "Prepaid-Mobile", "1", "9811111111", 200, "Success");
        backend.recordTransaction(member, "Prepaid-Mobile", "2", "9822222222", 100, "Failed");

        MyDownline tree = Robolectric.buildActivity(MyDownline.class).setup().get();
        waitFor(() -> HomeTabsTest.texts(tree.c).contains("SR1006"));
        assertTrue(HomeTabsTest.texts(tree.c).contains("SR1005"));
        TotalTeamMembers team = Robolectric.buildActivity(TotalTeamMembers.class).setup().get();
        waitFor(() -> "2".contentEquals(team.total.getText()));

        MemberTransactionHistory pick = ReportsTest.fromReportsTab(home, R.string.member_transaction_history, MemberTransactionHistory.class);
        waitFor(() -> pick.listView.getAdapter() != null && pick.listView.getAdapter().getCount() == 2);
        pick.listView.getAdapter().getView(FundTransferTest.rowWith(pick.listView, "SR1005"), null, pick.listView).performClick();
        MemberTransactionHistoryDetails history = SupportReferRewardsTest.open(MemberTransactionHistoryDetails.class, nextStarted());
        waitFor(() -> history.reportList.getAdapter() != null && history.reportList.getAdapter().getCount() == 2);
        assertTrue(String.join(" ", ReportsTest.row(history.reportList, 1)).contains("9811111111"));

        MemberTransactionHistory profits = ReportsTest.fromReportsTab(home, R.string.member_profit_report, MemberTransactionHistory.class);
        waitFor(() -> profits.listView.getAdapter() != null && profits.listView.getAdapter().getCount() == 2);
        profits.listView.getAdapter().getView(FundTransferTest.rowWith(profits.listView, "SR1005"), null, profits.listView).performClick();
        MemberProfitReport profit = SupportReferRewardsTest.open(MemberProfitReport.class, nextStarted());
        waitFor(() -> profit.reportList.getAdapter() != null && profit.reportList.getAdapter().getCount() == 1);
        // The member's package: 2.5% on Airtel.
        assertEquals("5.00", profit.commissionView.getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void commissionShownAndPackagesCreatedAndEdited() {
        HomeActivity retailerHome = SupportReferRewardsTest.home();
        MyCommission mine = SupportReferRewardsTest.open(MyCommission.class, FundTransferTest.fromSettings(retailerHome, R.string.my_commission));
        waitFor(() -> mine.commissions.size() == 3);
        assertEquals("Airtel", mine.commissions.get(0).operatorName);

        HomeActivity home = FundTransferTest.distributorHome();
        Packages packages = SupportReferRewardsTest.open(Packages.class, FundTransferTest.fromSettings(home, R.string.create_package));
        waitFor(() -> packages.packagesList.getAdapter() != null);
        assertEquals(0, packages.packagesList.getAdapter().getCount());

        packages.addPackageButton.performClick();
        CreatePackage create = Robolectric.buildActivity(CreatePackage.class, shadowOf(packages).getNextStartedActivityForResult().intent).setup().get();
        create.packageNameInput.setText("Shah Retail Plus");
        create.customerTypeInput.setText(create.getString(R.string.retailer), false);
        create.submitButton.performClick();
        waitFor(create::isFinishing);
        packages.onActivityResult(3333, Activity.RESULT_OK, null);
        waitFor(() -> packages.packagesList.getAdapter().getCount() == 1);

        // The same name again is refused.
        CreatePackage twice = Robolectric.buildActivity(CreatePackage.class).setup().get();
        twice.packageNameInput.setText("Shah Retail Plus");
        twice.customerTypeInput.setText(twice.getString(R.string.retailer), false);
        twice.submitButton.performClick();
        waitFor(() -> "A package with this name already exists.".equals(ShadowToast.getTextOfLatestToast()));

        Button edit = packages.packagesList.getAdapter().getView(0, null, packages.packagesList).findViewById(R.id.btnEdit);
        edit.performClick();
        Intent next = shadowOf(packages).getNextStartedActivityForResult().intent;
        EditPackage commission = Robolectric.buildActivity(EditPackage.class, next).setup().get();
        waitFor(() -> commission.commissions.size() == 3);
        commission.commissions.get(0).input.setText("2.75");
        commission.saveButton.performClick();
        waitFor(commission::isFinishing);
        // Read back through the screen: the package now gives 2.75 on Airtel.
        EditPackage reread = Robolectric.buildActivity(EditPackage.class, next).setup().get();
        waitFor(() -> reread.commissions.size() == 3);
        assertEquals("2.75", reread.commissions.get(0).amount);
    }
}

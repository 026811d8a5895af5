/*
 * Exercises a distributor's member network and package tools through the app's own screens. The
 * first test lets member SR1005 make two recharges from its own login. It then switches to the
 * distributor to read the downline tree, the team total, that member's history and its profit.
 * Last, the master distributor searches its downline. The second test reads a retailer's
 * commissions, then as a distributor creates a package, sees a duplicate name refused, edits one
 * commission and reopens the package to see it saved. Later steps wait on adapters filled by
 * backend answers.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.chip.Chip;

import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.create_package.CreatePackage;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.reports.MemberDownline;
import com.fennotro.reports.MemberProfitReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MemberTransactionHistoryDetails;
import com.fennotro.reports.MyDownline;
import com.fennotro.reports.TotalTeamMembers;
import com.fennotro.shreerecharge.R;

/**
 * A distributor's downline tree, team counts, a member's transaction history and the profit
 * on it; the retailer's commission, and a distributor's packages created and their
 * commission edited.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberNetworkTest extends BackendTestBase {

    @Test
    public void downlineTeamAndAMembersHistoryAndProfit() throws Exception {
        // The member SR1005 recharges from its own app: a Jio plan, and an amount Airtel refuses.
        HomeDashboardTest.loggedIn("9000000005", "Retail@555", "1005");
        // Opens home for the login that loggedIn just set.
        HomeActivity memberHome = SupportReferRewardsTest.openHome();
        // The first recharge is a Jio plan and the second an amount Airtel refuses, so only the
        // first earns profit later.
        ReportsTest.recharge(backend, memberHome, "5555", "7000012345", "149");
        ReportsTest.recharge(backend, memberHome, "5555", "9876512345", "250");

        // The session switches to the distributor these members belong to.
        HomeActivity home = FundTransferTest.distributorHome();

        // The tree is awaited until SR1006 shows; SR1005 is then checked in the same texts.
        MyDownline tree = ReportsTest.fromReportsTab(home, R.string.my_downline, MyDownline.class);
        waitFor(() -> HomeTabsTest.texts(tree.containerView).contains("SR1006"));
        assertTrue(HomeTabsTest.texts(tree.containerView).contains("SR1005"));
        TotalTeamMembers team = ReportsTest.fromReportsTab(home, R.string.total_team_members, TotalTeamMembers.class);
        // A total of two matches the members SR1005 and SR1006.
        waitFor(() -> "2".contentEquals(team.total.getText()));

        MemberTransactionHistory pick = ReportsTest.fromReportsTab(home, R.string.member_transaction_history, MemberTransactionHistory.class);
        waitFor(() -> pick.listView.getAdapter() != null && pick.listView.getAdapter().getCount() == 2);
        // rowWith gives the position of the row holding SR1005. Its view is built through the
        // adapter and clicked, which starts the details screen.
        pick.listView.getAdapter().getView(FundTransferTest.rowWith(pick.listView, "SR1005"), null, pick.listView).performClick();
        MemberTransactionHistoryDetails history = SupportReferRewardsTest.open(MemberTransactionHistoryDetails.class, nextStarted());
        // Both recharges are listed, the refused one too.
        waitFor(() -> history.reportList.getAdapter() != null && history.reportList.getAdapter().getCount() == 2);
        assertTrue(String.join(" ", ReportsTest.row(history.reportList, 1)).contains("7000012345"));

        // The profit report reuses MemberTransactionHistory as its member picker.
        MemberTransactionHistory profits = ReportsTest.fromReportsTab(home, R.string.member_profit_report, MemberTransactionHistory.class);
        waitFor(() -> profits.listView.getAdapter() != null && profits.listView.getAdapter().getCount() == 2);
        profits.listView.getAdapter().getView(FundTransferTest.rowWith(profits.listView, "SR1005"), null, profits.listView).performClick();
        MemberProfitReport profit = SupportReferRewardsTest.open(MemberProfitReport.class, nextStarted());
        // Only one row, since the refused recharge earns nothing. At 2% on the 149 Jio plan, 149 ×
        // 0.02 = 2.98. The replaceAll below keeps only digits and dots, so any currency text
        // around the figure is ignored.
        waitFor(() -> profit.reportList.getAdapter() != null && profit.reportList.getAdapter().getCount() == 1);
        // The member's package: 2% on Jio; the refused recharge earns nothing.
        assertEquals("2.98", profit.commissionView.getText().toString().replaceAll("[^0-9.]", ""));

        // The master distributor finds a member by name and sees the members below it.
        HomeDashboardTest.loggedIn("9000000003", "Master@123", "1003");
        // Another loggedIn switches the session to the master distributor.
        HomeActivity masterHome = SupportReferRewardsTest.openHome();
        MemberDownline downline = ReportsTest.fromReportsTab(masterHome, R.string.member_downline, MemberDownline.class);
        // Unfiltered, the first row is distributor DT1004.
        waitFor(() -> downline.listView.getAdapter() != null && downline.listView.getAdapter().getCount() == 2);
        assertTrue(String.join(" ", ReportsTest.row(downline.listView, 0)).contains("DT1004"));
        // The SearchView's inner text field and suggestion list are reached by their ids.
        EditText query = downline.searchView.findViewById(R.id.search_bar_text);
        query.requestFocus();
        query.setText("Dinesh");
        ViewGroup suggestions = downline.searchView.findViewById(R.id.suggestions_list);
        // Typing "Dinesh" yields exactly one suggestion.
        waitFor(() -> suggestions.getChildCount() == 1);
        assertTrue(HomeTabsTest.texts(suggestions.getChildAt(0)).toString().contains("Dinesh Shah"));
        suggestions.getChildAt(0).performClick();
        // Picking it reloads the list, which then starts with SR1005 and still has two rows.
        waitFor(() -> String.join(" ", ReportsTest.row(downline.listView, 0)).contains("SR1005"));
        assertEquals(2, downline.listView.getAdapter().getCount());
    }

    @Test
    public void commissionShownAndPackagesCreatedAndEdited() {
        HomeActivity retailerHome = SupportReferRewardsTest.home();
        MyCommission mine = SupportReferRewardsTest.open(MyCommission.class, FundTransferTest.fromSettings(retailerHome, R.string.my_commission));
        // The first service's chip is checked, and the list shows its operators.
        waitFor(() -> mine.listView.getAdapter() != null && mine.listView.getAdapter().getCount() == 3);
        assertTrue(((Chip) mine.chipGroup.getChildAt(0)).isChecked());
        assertTrue(HomeTabsTest.texts(mine.listView.getAdapter().getView(0, null, mine.listView)).contains("Airtel"));

        HomeActivity home = FundTransferTest.distributorHome();
        Packages packages = SupportReferRewardsTest.open(Packages.class, FundTransferTest.fromSettings(home, R.string.create_package));
        waitFor(() -> packages.packagesList.getAdapter() != null);
        // The distributor starts with no packages, so the counts below are exact.
        assertEquals(0, packages.packagesList.getAdapter().getCount());

        packages.addPackageButton.performClick();
        // MobileRechargeTest.open opens the activity that Packages started.
        CreatePackage create = MobileRechargeTest.open(packages, CreatePackage.class);
        create.packageNameInput.setText("Shah Retail Plus");
        pick(create.customerTypeInput, create.getString(R.string.retailer));
        create.submitButton.performClick();
        // A successful save finishes the form. Its result is then handed back to Packages with the
        // request code given here, and the list reloads.
        waitFor(create::isFinishing);
        MobileRechargeTest.returnResult(packages, create, 3333);
        waitFor(() -> packages.packagesList.getAdapter().getCount() == 1);

        // The same name again is refused.
        packages.addPackageButton.performClick();
        CreatePackage twice = MobileRechargeTest.open(packages, CreatePackage.class);
        twice.packageNameInput.setText("Shah Retail Plus");
        pick(twice.customerTypeInput, twice.getString(R.string.retailer));
        twice.submitButton.performClick();
        // The refusal arrives as a toast, and the form stays open.
        waitFor(() -> "A package with this name already exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());

        // The edit button is found in row 0's view as the adapter builds it.
        packages.packagesList.getAdapter().getView(0, null, packages.packagesList).findViewById(R.id.btnEdit).performClick();
        EditPackage commission = MobileRechargeTest.open(packages, EditPackage.class);
        // All seven commission rows must load before editing; row 0 is Airtel.
        waitFor(() -> commission.commissions.size() == 7);
        commission.commissions.get(0).input.setText("2.75");
        commission.saveButton.performClick();
        waitFor(commission::isFinishing);
        MobileRechargeTest.returnResult(packages, commission, 1111);
        // Opened again, the package now gives 2.75 on Airtel.
        waitFor(() -> packages.packagesList.getAdapter().getCount() == 1);
        packages.packagesList.getAdapter().getView(0, null, packages.packagesList).findViewById(R.id.btnEdit).performClick();
        // A new EditPackage loads the commissions again, so the 2.75 in amount comes from saved
        // data, not from the earlier input.
        EditPackage reread = MobileRechargeTest.open(packages, EditPackage.class);
        waitFor(() -> reread.commissions.size() == 7);
        assertEquals("2.75", reread.commissions.get(0).amount);
    }
}

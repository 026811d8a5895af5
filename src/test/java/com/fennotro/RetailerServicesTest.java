/*
 * Robolectric tests that drive the retailer's bank, registration, coupon and dispute screens
 * against the test backend and check what they show and what the backend keeps. Each test starts
 * from a signed-in home screen, taps a tile or button, and picks up the next activity from the
 * intent it started. Requests run asynchronously, so results are awaited with waitFor rather than
 * read at once. Results return to the opening screen through MobileRechargeTest.returnResult,
 * which lets lists reload. The shared helpers fillBank, utiServices, disputeForm and dmtDisputes
 * hold the tap sequences that several checks need.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.other_services.AddBank;
import com.fennotro.other_services.BankDetails;
import com.fennotro.other_services.CustomerBanks;
import com.fennotro.other_services.Dispute;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.uti_services.ApplyCoupon;
import com.fennotro.other_services.uti_services.UTIRegistration;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;

/**
 * The retailer's bank accounts (add, list, the company's accounts, account opening);
 * UTI PSA registration and a coupon purchase from the wallet; a dispute on a recorded
 * transaction, listed in the summary and refused a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailerServicesTest extends BackendTestBase {

    /**
     * Taps the list's add button, opens the AddBank screen that tap started, and fills it with a
     * fixed holder name, so two calls with the same number send the same account twice.
     */
    static AddBank fillBank(CustomerBanks banks, String number) {
        banks.addButton.performClick();
        return fillBank(MobileRechargeTest.open(banks, AddBank.class), "Ramesh Kumar", number);
    }

    /** Fills the AddBank form with an account of this holder and number and sends it. */
    static AddBank fillBank(AddBank add, String holder, String number) {
        // The bank spinner is filled from a request, and pick needs an entry to exist, so this
        // waits and then takes the first bank offered.
        waitFor(() -> !add.banks.isEmpty());
        pick(add.bankNameInput, add.banks.get(0).toString());
        add.accountHolderInput.setText(holder);
        add.accountNumberInput.setText(number);
        // The account type is chosen by its resource string, so the match holds whatever locale
        // the strings resolve to.
        pick(add.accountTypeInput, add.getString(R.string.saving));
        add.ifscInput.setText("HDFC0000103");
        add.branchInput.setText("FC Road");
        add.mobileInput.setText("9876543210");
        // Returns without waiting, because the outcome is either the screen finishing or a toast,
        // and each caller waits for the one it expects.
        add.addButton.performClick();
        return add;
    }

    @Test
    public void bankAccountAddedListedAndCompanyAccountsShown() {
        HomeActivity home = SupportReferRewardsTest.home();
        // Opened from the settings tab's entry labelled add_bank; the seeded retailer already has
        // one saved account.
        CustomerBanks banks = SupportReferRewardsTest.open(CustomerBanks.class, FundTransferTest.fromSettings(home, R.string.add_bank));
        waitFor(() -> banks.bankListView.getAdapter() != null);
        // the seed's saved account
        assertEquals(1, banks.bankListView.getAdapter().getCount());

        AddBank add = fillBank(banks, "50100234567890");
        // Only after AddBank finishes is its result handed back to CustomerBanks, which reloads
        // its list; the count rising from 1 to 2 shows the reload happened, and the new account is
        // the second row.
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(banks, add, 1111);
        waitFor(() -> banks.bankListView.getAdapter() != null && banks.bankListView.getAdapter().getCount() == 2);
        assertTrue(String.join(" ", ReportsTest.row(banks.bankListView, 1)).contains("50100234567890"));

        // The same account a second time is refused.
        AddBank again = fillBank(banks, "50100234567890");
        // The duplicate is detected only on the toast, since the list is not reloaded for a
        // refused add.
        waitFor(() -> again.getString(R.string.failed_to_add_bank).equals(ShadowToast.getTextOfLatestToast()));

        // The company's accounts are a separate list of two rows, the first carrying the expected
        // IFSC code.
        BankDetails company = SupportReferRewardsTest.open(BankDetails.class, FundTransferTest.fromSettings(home, R.string.bank_details));
        waitFor(() -> company.bankListView.getAdapter() != null);
        assertEquals(2, company.bankListView.getAdapter().getCount());
        assertTrue(String.join(" ", ReportsTest.row(company.bankListView, 0)).contains("SBIN0000575"));

        // The home tab is selected again because the settings entries were opened from another
        // tab.
        HomeTabsTest.select(home, R.id.navigation_home);
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        waitFor(() -> tab.accountOpeningLayout.getVisibility() == View.VISIBLE);
        tab.accountOpeningLayout.performClick();
        BankAccountOpening opening = SupportReferRewardsTest.open(BankAccountOpening.class, nextStarted());
        // The account-opening screen also lists two banks once its request has loaded.
        waitFor(() -> opening.bankListView.getAdapter() != null && opening.bankListView.getAdapter().getCount() == 2);
    }

    /** The UTI tile of the home tab, shown once the authorized services have come. */
    static UTIServices utiServices(HomeActivity home) {
        // Switches tabs only when home is not already selected, so the tile is found whichever tab
        // the previous step left showing.
        if (HomeActivity.bottomNavigation.getSelectedItemId() != R.id.navigation_home) {
            HomeTabsTest.select(home, R.id.navigation_home);
        }
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        // The tile stays hidden until the authorized services arrive, so it is clicked only once
        // it is visible.
        waitFor(() -> tab.utiServicesLayout.getVisibility() == View.VISIBLE);
        tab.utiServicesLayout.performClick();
        return SupportReferRewardsTest.open(UTIServices.class, nextStarted());
    }

    @Test
    public void utiRegistrationAndCouponPurchaseDebitTheWallet() {
        HomeActivity home = SupportReferRewardsTest.home();
        UTIServices uti = utiServices(home);
        uti.registerButton.performClick();
        UTIRegistration registration = SupportReferRewardsTest.open(UTIRegistration.class, nextStarted());
        // The form holds the profile's details (name, PAN, Aadhaar...) that UTI needs.
        waitFor(() -> "ABCPK1234F".contentEquals(registration.panInput.getText()));
        registration.registerButton.performClick();
        waitFor(registration::isFinishing);
        assertEquals("UTI registration successful.", ShadowToast.getTextOfLatestToast());

        // Opened again, the PSA id shows, and coupons can be bought with it.
        UTIServices again = utiServices(home);
        waitFor(() -> "PSASR1001".contentEquals(again.psaIdText.getText()) && again.couponFab.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.registerButton.getVisibility());
        again.couponFab.performClick();
        ApplyCoupon coupon = MobileRechargeTest.open(again, ApplyCoupon.class);
        assertEquals("PSASR1001", coupon.psaIdInput.getText().toString());
        // The price field is unit price times quantity: 107.00 × 5 = 535, and the wallet balance
        // then drops from 5000 to 4465.
        waitFor(() -> "107.00".contentEquals(coupon.unitPriceView.getText()));
        pick(coupon.couponQuantityInput, "5");
        assertEquals("535", coupon.priceInput.getText().toString());
        coupon.purchaseButton.performClick();
        waitFor(coupon::isFinishing);
        assertEquals(4465.0, backend.retailer("9876543210").balance, 0.001);
        // Returning the coupon screen's result makes the services screen reload its purchase list.
        MobileRechargeTest.returnResult(again, coupon, 1234);

        // The purchase is listed; tapping it shows its remark.
        waitFor(() -> again.recyclerView.getAdapter() != null && again.recyclerView.getAdapter().getItemCount() == 1);
        // The adapter count and the laid-out child count are awaited separately, because
        // RecyclerView lays out its rows after the adapter changes.
        waitFor(() -> again.recyclerView.getChildCount() == 1);
        assertTrue(HomeTabsTest.texts(again.recyclerView.getChildAt(0)).contains("5"));
        again.recyclerView.getChildAt(0).performClick();
        assertEquals("UTI coupons for PSASR1001", ShadowToast.getTextOfLatestToast());
    }

    /** The dispute form from the summary's add button, with the transaction id typed and checked as the field is left. */
    static Dispute disputeForm(DisputeSummary summary, String transactionId) {
        summary.addButton.performClick();
        Dispute dispute = MobileRechargeTest.open(summary, Dispute.class);
        // Focus goes to the id field before typing and then moves to the comment field; leaving
        // the id field is what triggers the id check, so without the second requestFocus no check
        // would run.
        dispute.transactionIdInput.requestFocus();
        dispute.transactionIdInput.setText(transactionId);
        dispute.commentInput.requestFocus();
        return dispute;
    }

    @Test
    public void disputeRaisedOnARecordedTransactionShowsInTheSummaryOnce() throws Exception {
        HomeActivity home = SupportReferRewardsTest.home();
        ReportsTest.recharge(backend, home, "1234", "9876512345", "199");
        // The newest recorded transaction is the recharge just made, and its id is the one the
        // dispute names.
        String recharge = backend.transactions.get(backend.transactions.size() - 1).getString("id");
        DisputeSummary summary = SupportReferRewardsTest.open(DisputeSummary.class, FundTransferTest.fromSettings(home, R.string.dispute_settlement));
        waitFor(() -> summary.listView.getAdapter() != null);
        assertEquals(0, summary.listView.getAdapter().getCount());

        // An id that is not one of the retailer's transactions is refused as the field is left.
        Dispute unknown = disputeForm(summary, "999999");
        // The id check is asynchronous; an unknown id leaves an error on the field and keeps the
        // submit button hidden.
        waitFor(() -> unknown.transactionIdInput.getError() != null);
        assertEquals(unknown.getString(R.string.transaction_id_not_available), unknown.transactionIdInput.getError().toString());
        assertEquals(View.GONE, unknown.submitButton.getVisibility());

        Dispute dispute = disputeForm(summary, recharge);
        waitFor(() -> dispute.submitButton.getVisibility() == View.VISIBLE);
        dispute.commentInput.setText("Recharge not received");
        dispute.submitButton.performClick();
        waitFor(dispute::isFinishing);
        MobileRechargeTest.returnResult(summary, dispute, 1234);
        waitFor(() -> summary.listView.getAdapter().getCount() == 1);
        assertTrue(String.join(" ", ReportsTest.row(summary.listView, 0)).contains("Recharge not received"));

        // A second dispute on the same id passes the field check, so submit shows, and the refusal
        // comes only from the submission.
        Dispute second = disputeForm(summary, recharge);
        waitFor(() -> second.submitButton.getVisibility() == View.VISIBLE);
        second.commentInput.setText("Still not received");
        second.submitButton.performClick();
        waitFor(() -> second.getString(R.string.dispute_already_raised).equals(ShadowToast.getTextOfLatestToast()));

        // The money transfer screen's summary lists only money transfer disputes.
        DisputeSummary dmt = SupportReferRewardsTest.open(DisputeSummary.class, dmtDisputes());
        waitFor(() -> dmt.listView.getAdapter() != null);
        assertEquals(0, dmt.listView.getAdapter().getCount());
    }

    /** The dispute summary tile of the banking screen's money transfer grid. */
    static Intent dmtDisputes() {
        com.fennotro.money_transfer.MoneyTransferAEPSNew banking = AepsTest.banking();
        // The summary tile is found by its label in the money transfer grid, and the intent its
        // click started is returned for the caller to open.
        AllServicesTest.tile(banking.dmtGrid, banking.getString(R.string.raise_dispute_summary)).performClick();
        return nextStarted();
    }
}

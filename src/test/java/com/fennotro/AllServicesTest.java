/*
 * Shared helpers for reaching the home, search and all-services screens, plus tests of which
 * service tiles those screens show and where the tiles lead. home() logs in, clears the current
 * user and waits for both the dashboard and the profile to fill it. It then drains the activities
 * started at launch, so that nextStarted() returns only what later clicks start. Other test
 * classes reuse open(), tile() and titles(). The last test edits the backend's services before any
 * screen loads, so the screens show the new statuses.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppUtils;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.services.AllServices;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.shreerecharge.R;

/** The service search and the all-services screen list the services the stand-in turns on. */
@RunWith(RobolectricTestRunner.class)
public class AllServicesTest extends BackendTestBase {

    /** The titles of a grid's tiles, in order. */
    static List<String> titles(ViewGroup grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child of the grid must contain a TextView with this ID, because a child
            // without one ends in a null pointer exception and not a failed assertion.
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return titles;
    }

    /** The tile of a grid whose title is this text. */
    static View tile(ViewGroup grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The match is exact and case-sensitive, and the first matching tile is returned. For
            // example, "AEPS" finds the AEPS tile but not the "Aeps 2" tile.
            if (title.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** HomeActivity of the seed's retailer once its dashboard has loaded, with what it started at launch let go. */
    static HomeActivity home() {
        HomeDashboardTest.loggedIn();
        // Clearing the user first means the wait below sees the user this launch loads, not one
        // left over from an earlier test.
        AppUtils.currentUser = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dashboard sets a first user; the profile that follows it completes it (KYC, onboarding).
        waitFor(() -> AppUtils.currentUser != null && AppUtils.currentUser.getKyc_status() != null);
        // The loop body is empty on purpose: each call removes one started intent until none are
        // left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // launch-time intents belong to other jobs
        }
        return home;
    }

    /** The screen the intent names, started with it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A wrong screen fails here with both class names shown, before anything is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ServicesSearchActivity openSearch() {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_search);
        return open(ServicesSearchActivity.class, nextStarted());
    }

    /** AllServices as the offers screen of the home menu opens it. */
    static AllServices openAllServices() {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.miOffers);
        OffersActivity offers = open(OffersActivity.class, nextStarted());
        offers.allServicesView.performClick();
        return open(AllServices.class, nextStarted());
    }

    @Test
    public void searchListsTheEnabledServicesFiltersAndOpensOne() {
        ServicesSearchActivity search = openSearch();
        // Every service the stand-in turns on; the DMT/AePS statuses never get a tile.
        assertEquals(Arrays.asList("Prepaid-Mobile", "DTH", "Postpaid-Mobile", "Landline", "Electricity", "GAS", "Money Transfer",
                "Insurance", "BroadBand", "Credit-Card", "Loan Emi", "Cable TV", "Water", "Google Play", "FasTag", "Gift Vouchers", "Metro",
                "Subscription", "DTH Connection", "Money Transfer 2", "Ecommerce", "Account Opening", "Internal Payment Transfer",
                "AEPS", "Micro ATM", "Aeps 2"), titles(search.servicesGrid));

        // "MOB" matches both mobile tiles, so the filter ignores case and matches anywhere in the
        // title.
        search.searchBox.setText("MOB");
        assertEquals(Arrays.asList("Prepaid-Mobile", "Postpaid-Mobile"), titles(search.servicesGrid));

        tile(search.servicesGrid, "Postpaid-Mobile").performClick();
        Intent intent = nextStarted();
        assertEquals(SelectOperator.class.getName(), intent.getComponent().getClassName());
        assertEquals("Postpaid-Mobile", intent.getStringExtra("ServiceType"));

        search.searchBox.setText("lottery");
        assertEquals(0, search.servicesGrid.getChildCount());
        // A query of spaces alone shows all 26 tiles again, the full list above, so a blank query
        // does not filter.
        search.searchBox.setText("  ");
        assertEquals(26, search.servicesGrid.getChildCount());
    }

    @Test
    public void allServicesShowsEachSectionAndOpensItsScreens() {
        AllServices all = openAllServices();
        assertEquals(Arrays.asList(all.getString(R.string.prepaid), all.getString(R.string.dth), all.getString(R.string.postpaid), all.getString(R.string.landline)), titles(all.rechargeGrid));
        assertEquals(Arrays.asList(all.getString(R.string.electricity), all.getString(R.string.gas), all.getString(R.string.insurance), all.getString(R.string.broadband)), titles(all.billPaymentGrid));
        assertEquals(Arrays.asList(all.getString(R.string.money_transfer), all.getString(R.string.aeps), all.getString(R.string.micro_atm)), titles(all.financialServicesGrid));
        // Only the number of booking tiles is checked, not their titles.
        assertEquals(4, all.bookingGrid.getChildCount());

        tile(all.rechargeGrid, all.getString(R.string.prepaid)).performClick();
        Intent intent = nextStarted();
        assertEquals(MobileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Prepaid-Mobile", intent.getStringExtra("ServiceType"));

        tile(all.billPaymentGrid, all.getString(R.string.gas)).performClick();
        intent = nextStarted();
        assertEquals(SelectOperatorNew.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("ServiceID"));
        // The service name is passed as a string resource ID in an int extra, so 0 can only mean
        // it is missing.
        assertEquals(R.string.gas, intent.getIntExtra("ServiceName", 0));

        // money_transfer_status "1" in the stand-in's customer details turns DMT on.
        tile(all.financialServicesGrid, all.getString(R.string.money_transfer)).performClick();
        assertEquals(INSTPayMobileVerification.class.getName(), nextStarted().getComponent().getClassName());

        tile(all.bookingGrid, all.getString(R.string.bus_ticket)).performClick();
        assertEquals(all.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servicesTurnedOffInTheStandInLeaveNoTiles() throws Exception {
        // The statuses are changed in the backend's home data before any screen is opened, because
        // each screen reads them when it loads.
        JSONArray services = backend.home.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            services.getJSONObject(i).put("status", "0");
        }
        AllServices all = openAllServices();
        assertEquals(View.GONE, all.rechargeCard.getVisibility());
        assertEquals(View.GONE, all.billPaymentCard.getVisibility());
        assertEquals(View.GONE, all.financialServicesCard.getVisibility());
        // The booking section stays visible with every service status set to "0", so these
        // statuses do not control it.
        assertEquals(View.VISIBLE, all.bookingCard.getVisibility());

        // openSearch builds a new home, which loads the changed services again, so the search
        // shows no tiles either.
        ServicesSearchActivity search = openSearch();
        assertEquals(0, search.servicesGrid.getChildCount());
    }
}

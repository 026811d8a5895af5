/*
 * Drives the offers screens and the news list from the home dashboard and menu, using the backend
 * data held in backend.home, whose "offers" and "news" entries a test may replace before or after
 * a screen loads. Each test opens HomeActivity through AllServicesTest.home(), clicks an entry,
 * opens the started screen with AllServicesTest.open(), then reads list rows built by row(). The
 * offers tests wait for the adapter because that list fills asynchronously, while the news tests
 * read the adapter at once.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.profile.ReferAndEarn;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;

/** The offers screens and the news list, opened from home, with the stand-in's offers and news. */
@RunWith(RobolectricTestRunner.class)
public class OffersNewsTest extends BackendTestBase {

    /**
     * Builds a fresh row view for the position straight from the adapter, passing null so no
     * recycled view is reused; clicks and text lookups then run on this detached row.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void offersCardListsTheOffersAndEachOpensItsScreen() {
        HomeActivity home = AllServicesTest.home();
        HomeDashboardTest.homeTab(home).offersCard.performClick();
        OffersActivity1 offers = AllServicesTest.open(OffersActivity1.class, nextStarted());
        // The list gets its adapter only once the offers reply is in, and calling getCount on a
        // null adapter would throw a NullPointerException.
        waitFor(() -> offers.offerslist.getAdapter() != null);
        assertEquals(2, offers.offerslist.getAdapter().getCount());

        // An online offer tops up the wallet.
        row(offers.offerslist, 0).performClick();
        assertEquals(AddMoneyOptions.class.getName(), nextStarted().getComponent().getClassName());

        // An offline offer opens its service, with the id and name the stand-in gave.
        row(offers.offerslist, 1).performClick();
        // Each row click starts one activity and nextStarted() hands them out in order, so the
        // wallet intent above must be taken before this one is read.
        Intent intent = nextStarted();
        assertEquals(SelectOperatorNew.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("ServiceID"));
        assertEquals("GAS", intent.getStringExtra("ServiceName"));
        assertEquals(View.GONE, offers.empty_view.getVisibility());
    }

    @Test
    public void offersMenuRefreshesTheListAndShowsItsEmptyState() throws Exception {
        HomeActivity home = AllServicesTest.home();
        shadowOf(home).clickMenuItem(R.id.miOffers);
        OffersActivity offers = AllServicesTest.open(OffersActivity.class, nextStarted());
        waitFor(() -> offers.offerslist.getAdapter() != null);
        assertEquals(2, offers.offerslist.getAdapter().getCount());

        // The stand-in withdraws its offers; a refresh asks again and shows the empty state.
        backend.home.put("offers", new JSONArray());
        offers.refreshView.performClick();
        waitFor(() -> offers.offerslist.getAdapter().getCount() == 0);
        // The newest logged request must be a get_offers call, which shows the empty list came
        // from a new request and not from the screen's own state.
        assertTrue(backend.log.get(backend.log.size() - 1).startsWith("get_offers: "));
        assertEquals(View.VISIBLE, offers.empty_view.getVisibility());
        assertEquals(View.GONE, offers.offerslist.getVisibility());

        offers.referAndEarnView.performClick();
        assertEquals(ReferAndEarn.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newsLineOpensTheListOfNews() throws Exception {
        HomeActivity home = AllServicesTest.home();
        HomeDashboardTest.homeTab(home).news.performClick();
        NewsList news = AllServicesTest.open(NewsList.class, nextStarted());
        ListView list = news.newsListView;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Recharge commission raised for all operators this week.", ((TextView) row(list, 0).findViewById(R.id.tvNews)).getText().toString());
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
    }

    @Test
    public void noNewsShowsTheEmptyState() throws Exception {
        // Replaced before home opens, so the news screen is built from an empty array from the
        // start.
        backend.home.put("news", new JSONArray());
        HomeActivity home = AllServicesTest.home();
        HomeDashboardTest.homeTab(home).news.performClick();
        NewsList news = AllServicesTest.open(NewsList.class, nextStarted());
        assertEquals(0, news.newsListView.getAdapter().getCount());
        assertEquals(View.VISIBLE, news.newsListView.getEmptyView().getVisibility());
    }
}

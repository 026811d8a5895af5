/*
 * Tests how pushes are stored and shown from home. deliverPushes feeds each message that
 * backend.Pushes records for a retailer into the app's
 * MyFirebaseMessagingService.onMessageReceived as a RemoteMessage. Each test delivers before
 * opening home, and the badge is checked right after. The stored entries are read back from the
 * "notif_pref" SharedPreferences under "notif", as a JSON array. The tests cover the
 * bottom-navigation tab (order, date format, hidden image, read marking), the menu's
 * NotificationsActivity, and the empty state for a retailer who has no pushes.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.Backend;
import backend.Pushes;
import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.NotificationsFragment;

/** The notifications the stand-in pushed to the retailer, listed from home. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends BackendTestBase {

    /**
     * Plays Firebase Cloud Messaging (which can't be had here): hands each message the stand-in
     * sent to this retailer, oldest first, to the app's push service, which keeps it in
     * "notif_pref".
     */
    static void deliverPushes(Backend.Retailer retailer) throws Exception {
        // setupService creates the app's real service and runs its onCreate before any message
        // arrives.
        MyFirebaseMessagingService device = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (Map<String, String> push : Pushes.sentTo(retailer)) {
            Bundle message = new Bundle();
            message.putString("title", push.get("title"));
            message.putString("body", push.get("body"));
            message.putString("img", push.get("img"));
            // "google.sent_time" is the key RemoteMessage.getSentTime reads, so the service sees
            // the backend's send time. A missing or non-numeric sent_at makes Long.parseLong
            // throw, and the test fails.
            message.putLong("google.sent_time", Long.parseLong(push.get("sent_at")));
            device.onMessageReceived(new RemoteMessage(message));
        }
    }

    static SharedPreferences prefs() {
        // Reads the same preferences file, in private mode, that the service writes to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean badgeShown() {
        // getOrCreateBadge also makes a badge when none exists, so only isVisible separates shown
        // from not shown.
        return HomeActivity.bottomNavigation.getOrCreateBadge(R.id.navigation_notifications).isVisible();
    }

    @Test
    public void notificationsTabListsTheRetailersPushesNewestFirstAndMarksThemRead() throws Exception {
        deliverPushes(backend.retailer("9876543210"));
        HomeActivity home = AllServicesTest.home();
        assertTrue(badgeShown());
        // The count is the two pushes this retailer was sent.
        assertEquals(2, HomeActivity.bottomNavigation.getOrCreateBadge(R.id.navigation_notifications).getNumber());

        HomeActivity.bottomNavigation.setSelectedItemId(R.id.navigation_notifications);
        // Idling the main looper lets the navigation's fragment change complete before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_home);
        // The tab is the navigation host's primary child fragment, not a fragment of the activity
        // itself.
        NotificationsFragment tab = (NotificationsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        ListView list = tab.notificationsList;
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Weekend offer", text(newest, R.id.tvNotificationTitle));
        assertEquals("Get 2% extra commission on DTH recharges this weekend.", text(newest, R.id.tvNotificationBody));
        // Expects a two-digit day, a three-letter month, the year, and a 12-hour time followed by
        // AM or PM.
        assertTrue(text(newest, R.id.tvNotificationDate).matches("\\d\\d \\w{3} 2024 \\d\\d:\\d\\d [AP]M"));
        // Without an image the image area is hidden.
        assertEquals(View.GONE, newest.findViewById(R.id.image_layout).getVisibility());
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("RECHARGE SUCCESS", text(oldest, R.id.tvNotificationTitle));
        // When rows are present, the empty view is hidden.
        assertEquals(View.GONE, list.getEmptyView().getVisibility());

        // Opening the list marks every stored entry read, and the badge goes.
        JSONArray stored = new JSONArray(prefs().getString("notif", ""));
        for (int i = 0; i < stored.length(); i++) {
            assertTrue(stored.getJSONObject(i).getBoolean("is_read"));
        }
        assertFalse(badgeShown());
    }

    @Test
    public void notificationMenuOpensTheList() throws Exception {
        deliverPushes(backend.retailer("9876543210"));
        HomeActivity home = AllServicesTest.home();
        shadowOf(home).clickMenuItem(R.id.action_notification);
        NotificationsActivity screen = AllServicesTest.open(NotificationsActivity.class, nextStarted());
        ListView list = screen.notificationsListView;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Weekend offer", text(list.getAdapter().getView(0, null, list), R.id.tvNotificationTitle));
        assertEquals("Recharge of 199.00 to 9812345678 is successful.", text(list.getAdapter().getView(1, null, list), R.id.tvNotificationBody));
    }

    @Test
    public void noPushesShowTheEmptyState() throws Exception {
        // The seed's third retailer, to whom the server has pushed nothing.
        deliverPushes(backend.retailer("9765432100"));
        // Logs in as that third retailer instead of the seed's default one.
        HomeDashboardTest.loggedIn("9765432100", "Shop@1234", "1000");
        HomeActivity home = SupportReferRewardsTest.openHome();
        assertFalse(badgeShown());
        shadowOf(home).clickMenuItem(R.id.action_notification);
        NotificationsActivity screen = AllServicesTest.open(NotificationsActivity.class, nextStarted());
        // An empty state is accepted whether the list has no adapter at all or an adapter with no
        // rows.
        assertTrue(screen.notificationsListView.getAdapter() == null || screen.notificationsListView.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, screen.notificationsListView.getEmptyView().getVisibility());
        // The list itself is hidden, so only the empty view shows.
        assertEquals(View.GONE, screen.notificationsListView.getVisibility());
    }
}

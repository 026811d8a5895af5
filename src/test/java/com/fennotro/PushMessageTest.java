/*
 * Tests that build FCM RemoteMessages from the pushes the backend holds for a retailer and hand
 * them to MyFirebaseMessagingService. They then read what was posted through the
 * NotificationManager shadow and what was stored as a JSON array under "notif" in the "notif_pref"
 * preferences. Before each message, the foreground state is set through the ActivityManager
 * shadow's process list. A "RECHARGE SUCCESS" message that arrives while the app is in front
 * becomes a local "RechargePopup" broadcast instead of a notification. The last test fires the
 * chooser callbacks of the two add-money screens and checks the static fields those screens read.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Pushes;
import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.data.MyReceiver;
import com.fennotro.data.MyReceiver1;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyNew;

/** Push messages reach the retailer's notifications; the UPI chooser's receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends BackendTestBase {

    /**
     * A fresh service is created before every test.
     */
    private MyFirebaseMessagingService service;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void startService() {
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** Whether one of the app's screens is in front, as the system reports the app's process. */
    private static void appInForeground(boolean foreground) {
        // The single running process reported has the app's package name as its process name. Its
        // importance is foreground or cached.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /** What FCM hands the service for one data message the server sent. */
    private static RemoteMessage dataMessage(Map<String, String> push) {
        // Title, body and img become the message's data entries. A key beginning with "google." is
        // kept by the Firebase library as message metadata rather than data, so sent_at arrives as
        // the sent time.
        Bundle bundle = new Bundle();
        bundle.putString("title", push.get("title"));
        bundle.putString("body", push.get("body"));
        bundle.putString("img", push.get("img"));
        bundle.putString("google.sent_time", push.get("sent_at"));
        return new RemoteMessage(bundle);
    }

    /**
     * Every notification posted so far during the test, in the shadow's order.
     */
    private static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * Nothing has been stored yet when the preference is missing, so "[]" gives an empty array.
     */
    private static JSONArray stored() throws Exception {
        return new JSONArray(app().getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]"));
    }

    @Test
    public void serverPushesAreNotifiedAndListedInNotifications() throws Exception {
        // The app is in the background, so both pushes are expected as notifications.
        appInForeground(false);
        List<Map<String, String>> pushes = Pushes.sentTo(backend.retailer("9876543210"));
        assertEquals(2, pushes.size());
        for (Map<String, String> push : pushes) {
            service.onMessageReceived(dataMessage(push));
        }

        List<Notification> notifications = posted();
        assertEquals(2, notifications.size());
        // The test does not rely on the order in which the notifications were posted, so the offer
        // is picked out by its title.
        Notification offer = notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Weekend offer")
                ? notifications.get(0) : notifications.get(1);
        assertEquals("Get 2% extra commission on DTH recharges this weekend.", offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping it opens the app from its launch screen, told it came from a notification.
        Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("IsNotification", false));

        // The stored list follows arrival order. The second entry carries id 2 and starts unread.
        JSONArray stored = stored();
        assertEquals(2, stored.length());
        assertEquals("RECHARGE SUCCESS", stored.getJSONObject(0).getString("notif_title"));
        assertEquals(2, stored.getJSONObject(1).getInt("id"));
        assertFalse(stored.getJSONObject(1).getBoolean("is_read"));
    }

    @Test
    public void inFrontAStatusMessageIsAPopupAndStillKept() throws Exception {
        // With the app in front, the first push, a recharge status, is broadcast locally to the
        // receiver below.
        appInForeground(true);
        List<Intent> popups = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                popups.add(intent);
            }
        }, new IntentFilter("RechargePopup"));

        // The server's two messages to the retailer: a recharge status first, then an offer.
        List<Map<String, String>> pushes = Pushes.sentTo(backend.retailer("9876543210"));
        assertEquals("RECHARGE SUCCESS", pushes.get(0).get("title"));
        service.onMessageReceived(dataMessage(pushes.get(0)));
        waitFor(() -> popups.size() == 1);
        // For that push no notification is posted at all.
        assertEquals(0, posted().size());
        assertEquals("RECHARGE SUCCESS", popups.get(0).getStringExtra("title"));
        assertEquals("Recharge of 199.00 to 9812345678 is successful.", popups.get(0).getStringExtra("message"));

        // Any other title is notified even with the app in front.
        service.onMessageReceived(dataMessage(pushes.get(1)));
        waitFor(() -> posted().size() == 1);
        // The offer did not add a popup, yet both messages were stored, the popup one included.
        assertEquals(1, popups.size());
        assertEquals(2, stored().length());
    }

    @Test
    public void notificationMessageIsKeptAndTheListStaysAtTen() throws Exception {
        // "gcm.n.e" set to "1" together with the gcm.n title and body keys makes each bundle a
        // notification message, not a data message. Each one gets a distinct sent time.
        appInForeground(false);
        for (int i = 1; i <= 11; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "Notice " + i);
            bundle.putString("gcm.n.body", "Message " + i);
            bundle.putLong("google.sent_time", 1717309800000L + i);
            service.onMessageReceived(new RemoteMessage(bundle));
        }
        // All eleven messages are posted as notifications. Only the stored list is trimmed.
        assertEquals(11, posted().size());
        JSONArray stored = stored();
        // Only the last ten are kept; ids go on counting.
        assertEquals(10, stored.length());
        // The oldest message, Notice 1, was dropped. The last entry keeps id 11, so ids are not
        // renumbered after trimming.
        assertEquals("Notice 2", stored.getJSONObject(0).getString("notif_title"));
        assertEquals(11, stored.getJSONObject(9).getInt("id"));
    }

    @Test
    public void chosenUpiAppReachesTheAddMoneyScreens() {
        // The static fields are cleared first, so the asserts below can only pass if the receivers
        // themselves set them.
        AddMoney.upiAppName = "";
        AddMoneyNew.selectedUpiAppName = "";
        // An installed package with a plain label, so the label and icon of the chosen component
        // can be looked up through the package manager.
        PackageInfo upiApp = new PackageInfo();
        upiApp.packageName = "com.example.upipay";
        upiApp.applicationInfo = new ApplicationInfo();
        upiApp.applicationInfo.packageName = upiApp.packageName;
        upiApp.applicationInfo.nonLocalizedLabel = "UPI Pay";
        shadowOf(app().getPackageManager()).installPackage(upiApp);
        // EXTRA_CHOSEN_COMPONENT is the extra the system chooser adds when it calls back with the
        // app the user picked.
        Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(upiApp.packageName, upiApp.packageName + ".Pay"));

        // What the system's chooser does with the callback each add-money screen gives it.
        send(new Intent(app(), MyReceiver.class), chosen);
        assertEquals("UPI Pay", AddMoney.upiAppName);
        assertNotNull(AddMoney.appIcon);

        send(new Intent(app(), MyReceiver1.class), chosen);
        assertEquals("UPI Pay", AddMoneyNew.selectedUpiAppName);
        assertNotNull(AddMoneyNew.selectedUpiAppIcon);
    }

    private static void send(Intent callback, Intent chosen) {
        try {
            // The fill-in intent's extras reach the broadcast only because the PendingIntent is
            // mutable. An immutable one would ignore the chosen component.
            PendingIntent.getBroadcast(app(), 0, callback, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                    .send(app(), 0, chosen);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent fails the test.
            throw new AssertionError(e);
        }
        waitFor(() -> true);
    }
}

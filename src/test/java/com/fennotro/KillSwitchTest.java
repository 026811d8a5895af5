package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

import backend.RemoteConfigServer;

/**
 * RemoteConfigFetcherWorker fetches Remote Config under WorkManager, and the kill switch it
 * feeds (turn_app_off) keeps MainActivity on the system-down dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KillSwitchTest.RemoteConfigAddress.class, KillSwitchTest.DeviceInstallation.class})
public class KillSwitchTest extends BackendTestBase {

    /** Points the Remote Config SDK's fetch at the stand-in instead of Google's service. */
    @Implements(className = "com.google.firebase.remoteconfig.internal.ConfigFetchHttpClient")
    public static class RemoteConfigAddress {
        static String baseUrl;

        @Implementation
        protected String getFetchUrl(String projectNumber, String namespace) {
            return baseUrl + "/v1/projects/" + projectNumber + "/namespaces/" + namespace + ":fetch";
        }
    }

    /** The id and auth token this device got from Firebase Installations (a service that can't be had here). */
    @Implements(FirebaseInstallations.class)
    public static class DeviceInstallation {
        @Implementation
        protected Task<String> getId() {
            return Tasks.forResult("fid-test-device");
        }

        @Implementation
        protected Task<InstallationTokenResult> getToken(boolean forceRefresh) {
            long now = System.currentTimeMillis() / 1000;
            return Tasks.forResult(InstallationTokenResult.builder().setToken("installation-token")
                    .setTokenCreationTimestamp(now).setTokenExpirationTimestamp(now + 3600).build());
        }
    }

    private RemoteConfigServer remoteConfig;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void startRemoteConfig() throws Exception {
        remoteConfig = new RemoteConfigServer("stubs/backend/seed.json");
        remoteConfig.start();
        RemoteConfigAddress.baseUrl = remoteConfig.url();
        // WorkManager as this test's app process starts it. The library keeps its instance for the
        // life of the process, which here outlasts a test: one left from an earlier test would watch
        // that test's network. (On a device the app's process is named after its package; here its
        // ApplicationInfo leaves that unsaid, and WorkManager would take itself for a secondary
        // process that runs no work.)
        java.lang.reflect.Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app(), new Configuration.Builder().setDefaultProcessName(app().getPackageName()).build());
        HomeDashboardTest.loggedIn();
        forgetFetchedConfig();
    }

    /**
     * The Firebase app outlives a test here: forget what earlier tests fetched and activated (a
     * fetch a launch started just before its test ended may have landed since).
     */
    static void forgetFetchedConfig() {
        Task<Void> reset = FirebaseRemoteConfig.getInstance().reset();
        waitFor(reset::isComplete);
    }

    @After
    public void stopRemoteConfig() {
        if (remoteConfig != null) {
            remoteConfig.stop();
        }
        forgetFetchedConfig();
    }

    /** The device's network comes up and is validated, which the worker's constraint waits for. */
    private static void networkUp() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, capabilities);
        }
    }

    private static WorkInfo fetchWork() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("remote_config_fetch").get();
            assertEquals(1, work.size());
            return work.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void workerFetchesTheKillSwitchAndTheNextLaunchStopsAtSystemDown() {
        remoteConfig.publish("turn_app_off", "true");

        // First launch: nothing fetched yet, so the retailer is logged in; the fetch is scheduled.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(EnterPIN.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(WorkInfo.State.ENQUEUED, fetchWork().getState());
        assertTrue(fetchWork().getConstraints().getRequiredNetworkType() == androidx.work.NetworkType.CONNECTED);

        networkUp();
        waitFor(() -> fetchWork().getState() == WorkInfo.State.SUCCEEDED);
        assertFalse(remoteConfig.fetches.isEmpty());
        assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off"));

        // Next launch: the system-down dialog, which can't be dismissed.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(HomeTabsTest.texts(dialog.getWindow().getDecorView()).contains(app().getString(com.fennotro.shreerecharge.R.string.system_down)));
    }

    @Test
    public void unreachableServiceIsRetriedAndLaunchesAreNotStacked() {
        remoteConfig.stop();
        remoteConfig = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        nextStarted();
        networkUp();
        // The fetch fails on the connection (an IOException), so the work is retried later.
        waitFor(() -> fetchWork().getRunAttemptCount() == 1 && fetchWork().getState() == WorkInfo.State.ENQUEUED);

        // Another launch keeps the one waiting fetch instead of queuing a second.
        java.util.UUID waiting = fetchWork().getId();
        Robolectric.buildActivity(MainActivity.class).setup();
        nextStarted();
        assertEquals(waiting, fetchWork().getId());
        assertFalse(FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off"));
    }
}

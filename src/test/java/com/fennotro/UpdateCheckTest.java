package com.fennotro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.core.AppUtils;
import com.fennotro.shreerecharge.R;

/**
 * HomeActivity's in-app update check through Play Core. Play Core's update manager can't be
 * handed to the screen (it makes its own), and here the store offers no update: the home screen
 * must stay as usable as without the check.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends BackendTestBase {

    private static ActivityController<HomeActivity> openHome() {
        HomeDashboardTest.loggedIn();
        AppUtils.currentUser = null;
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> AppUtils.currentUser != null);
        return controller;
    }

    private static void assertNoUpdatePrompt(HomeActivity home) {
        String updatePrompt = home.getString(R.string.app_update_available);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(HomeTabsTest.texts(dialog.getWindow().getDecorView()).contains(updatePrompt));
        }
        assertFalse(HomeTabsTest.texts(home.getWindow().getDecorView()).contains("An update has just been downloaded."));
        assertFalse(home.isFinishing());
    }

    @After
    public void forgetRemoteSettings() {
        com.google.android.gms.tasks.Task<Void> reset = FirebaseRemoteConfig.getInstance().reset();
        waitFor(reset::isComplete);
    }

    @Test
    public void withNoUpdateTheHomeScreenStaysUsable() {
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        assertFalse(home.mandatoryUpdate);
        // The check went to Play Core, which has no update to offer on this device.
        assertNotNull(home.appUpdateManager);
        com.google.android.play.core.tasks.Task<AppUpdateInfo> info = home.appUpdateManager.getAppUpdateInfo();
        waitFor(info::isComplete);
        assertFalse(info.isSuccessful());
        assertNoUpdatePrompt(home);

        // Leaving and coming back checks again, still without a prompt.
        controller.pause().resume();
        waitFor(() -> true);
        assertNoUpdatePrompt(home);
    }

    @Test
    public void mandatoryUpdateWithNoUpdateStillOpensHome() {
        Task<Void> settings = FirebaseRemoteConfig.getInstance()
                .setDefaultsAsync(Collections.singletonMap("mandatory_update_enabled", (Object) true));
        waitFor(settings::isComplete);

        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        assertTrue(home.mandatoryUpdate);
        assertNotNull(home.appUpdateManager);
        controller.pause().resume();
        waitFor(() -> true);
        assertNoUpdatePrompt(home);
    }
}

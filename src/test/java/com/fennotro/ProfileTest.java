package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.profile.ViewCertificate;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.ProfileFragment;

/** J76: the certificate, opened from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendTestBase {

    static ProfileFragment profileTab() {
        HomeActivity home = SupportReferRewardsTest.home();
        ProfileFragment tab = (ProfileFragment) HomeTabsTest.select(home, R.id.navigation_profile);
        // The tab loads the full profile (date of birth as dd/MM/yyyy) from the stand-in.
        waitFor(() -> String.valueOf(app.core.AppUtils.currentUser.getDob()).contains("/"));
        return tab;
    }

    @Test
    public void certificateShowsOnTheStandInsTemplate() {
        profileTab().certificateLayout.performClick();
        ViewCertificate certificate = AllServicesTest.open(ViewCertificate.class, nextStarted());
        waitFor(() -> certificate.downloadButton.getVisibility() == View.VISIBLE);
        assertEquals(400, ((android.graphics.drawable.BitmapDrawable) certificate.certificateView.getDrawable()).getBitmap().getWidth());
        assertFalse(backend.files.isEmpty());
    }
}

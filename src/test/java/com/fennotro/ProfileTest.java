package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ViewCertificate;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.ProfileFragment;

import backend.Backend;

/** J74 and J76: the profile edited from the profile tab, with its field checks, and the certificate. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendTestBase {

    static ProfileFragment profileTab() {
        HomeActivity home = SupportReferRewardsTest.home();
        ProfileFragment tab = (ProfileFragment) HomeTabsTest.select(home, R.id.navigation_profile);
        // The tab loads the full profile (date of birth as dd/MM/yyyy) from the stand-in.
        waitFor(() -> String.valueOf(app.core.AppUtils.currentUser.getDob()).contains("/"));
        return tab;
    }

    long sent(String path) {
        return backend.log.stream().filter(l -> l.startsWith(path + ":")).count();
    }

    @Test
    public void profileIsEditedWithItsChecksAndSaved() throws Exception {
        profileTab().editFab.performClick();
        ProfileNew form = AllServicesTest.open(ProfileNew.class, nextStarted());
        // The form holds the stand-in's profile; the location comes from the device.
        // (shown in capitals, as the field writes them)
        assertEquals("KUMAR MOBILE POINT", form.businessNameField.getText().toString());
        android.location.Location fix = new android.location.Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        form.locationCallback.onLocationResult(com.google.android.gms.location.LocationResult.create(java.util.Collections.singletonList(fix)));

        // A PAN not in the AAAAA9999A form, or an empty required field, is refused before sending.
        form.panField.setText("ABCP1234F");
        form.onUpdateClick(form.updateButton);
        assertTrue(form.panField.getError() != null);
        form.panField.setText("ABCPK1234F");
        form.lastNameField.setText("");
        form.onUpdateClick(form.updateButton);
        assertEquals(form.getString(R.string.please_enter_last_name), form.lastNameField.getError().toString());
        assertEquals(0, sent("update_profile"));

        form.lastNameField.setText("Kumar");
        form.businessNameField.setText("Kumar Telecom");
        form.gstField.setText("27ABCPK1234F1Z5");
        form.onUpdateClick(form.updateButton);
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        Backend.Retailer r = backend.retailer("9876543210");
        assertEquals("KUMAR TELECOM", r.profile.getString("business_name").toUpperCase());
        assertEquals("27ABCPK1234F1Z5", r.profile.getString("gst_number"));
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

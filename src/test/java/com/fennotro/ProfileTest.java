package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ViewCertificate;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.ProfileFragment;

/** J74 and J76: the profile edited and saved, and the certificate, from the profile tab. */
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

    /** The edit button's form, with the location fix Play services would deliver. */
    static ProfileNew editForm(ProfileFragment tab) {
        org.robolectric.Shadows.shadowOf(tab.requireActivity().getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        tab.editFab.performClick();
        ProfileNew form = AllServicesTest.open(ProfileNew.class, nextStarted());
        android.location.Location fix = new android.location.Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        form.locationCallback.onLocationResult(com.google.android.gms.location.LocationResult.create(java.util.Collections.singletonList(fix)));
        return form;
    }

    @Test
    public void profileEditedAndSavedShowsAgainOnTheTab() throws Exception {
        ProfileFragment tab = profileTab();
        assertEquals("Ramesh Kumar", tab.customerName.getText().toString());
        ProfileNew form = editForm(tab);
        assertEquals("ABCPK1234F", form.panField.getText().toString());
        form.firstNameField.setText("Rameshwar");
        form.updateButton.performClick();
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("RAMESHWAR", backend.retailer("9876543210").profile.getString("first_name"));
        // The form opened again loads the profile from the stand-in and shows the saved name.
        ProfileNew again = editForm(tab);
        waitFor(() -> "RAMESHWAR".equals(again.firstNameField.getText().toString()));
    }

    @Test
    public void invalidPanIsRefusedBeforeSending() throws Exception {
        // A retailer whose KYC is not yet approved may still change the PAN.
        backend.retailer("9876543210").profile.put("kyc_status", "1");
        ProfileNew form = editForm(profileTab());
        form.panField.setText("ABCP1234KF");
        form.updateButton.performClick();
        assertEquals(form.getString(R.string.please_enter_valid_pan_number), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals("ABCPK1234F", backend.retailer("9876543210").profile.getString("pan_number"));
    }
}

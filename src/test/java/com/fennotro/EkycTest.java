package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.android.volley.toolbox.HurlStack;
import com.mukesh.OtpView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.ApiUrls;
import backend.Backend;
import com.fennotro.profile.CameraActivity;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.PhotoCameraActivity;
import com.fennotro.shreerecharge.R;

/** e-KYC from the drawer: OTP, details, documents, and the verified status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EkycTest.PublicIpLookup.class)
public class EkycTest extends BackendTestBase {

    /**
     * The device's network as this machine has it: the public-IP service the screens ask
     * (checkip.amazonaws.com, an outside host) is the stand-in's /checkip.
     */
    @Implements(HurlStack.class)
    public static class PublicIpLookup {
        @RealObject
        HurlStack real;

        @Implementation
        protected HttpURLConnection createConnection(URL url) throws IOException {
            if ("checkip.amazonaws.com".equals(url.getHost())) {
                url = new URL(ApiUrls.BASE_URL + "checkip");
            }
            return reflector(Stack.class, real).createConnection(url);
        }

        @ForType(HurlStack.class)
        interface Stack {
            @Direct
            HttpURLConnection createConnection(URL url) throws IOException;
        }
    }

    static final String AADHAAR = "234567894321", MOBILE = "9765432100";

    @Before
    public void kycPending() throws Exception {
        // The seed's retailer whose KYC is not yet approved, on a device that lets the screens use
        // the camera, the pictures and the location.
        ProfileTest.kycPendingLoggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The drawer entry's screen, with the location fix Play services would deliver. */
    static <T extends android.app.Activity> T fromDrawer(int item, Class<T> type) {
        SupportReferRewardsTest.openHome();
        HomeActivity.navigationView.getMenu().performIdentifierAction(item, 0);
        return AllServicesTest.open(type, nextStarted());
    }

    /** The code the stand-in texted to the retailer's mobile. */
    static String textedOtp(Backend backend) {
        String sms = backend.sms.get(backend.sms.size() - 1);
        assertTrue(sms, sms.startsWith(MOBILE + ": "));
        return sms.substring(MOBILE.length() + 2, MOBILE.length() + 8);
    }

    @Test
    public void otpThenDocumentsVerifyTheKyc() throws Exception {
        EKYCProfile form = fromDrawer(R.id.nav_edit_profile, EKYCProfile.class);
        deliverFix(form.locationCallback);
        // The profile from the stand-in, its account type read as a number.
        waitFor(() -> form.getString(R.string.retailer).equals(form.userTypeField.getText().toString()));
        assertEquals("ABCPS2345M", form.panField.getText().toString());

        // Step 1: the full Aadhaar number. Step 2: the details confirmed, the OTP sent and entered.
        form.aadharField.setText(AADHAAR);
        form.nextButton.performClick();
        assertEquals("2", form.pageNumberView.getText().toString());
        form.nextButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(AADHAAR, ((TextView) confirm.findViewById(R.id.tvAadhaarNumber)).getText().toString());
        assertEquals("mahesh.shinde@example.com", ((TextView) confirm.findViewById(R.id.tvEmail)).getText().toString());
        confirm.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> form.otpDialog != null && form.otpDialog.isShowing());
        ((OtpView) form.otpDialog.findViewById(R.id.otp_view)).setText(textedOtp(backend));
        form.otpDialog.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> "3".contentEquals(form.pageNumberView.getText()));
        assertEquals(View.VISIBLE, form.ekycVerifiedView.getVisibility());
        assertEquals("2", backend.retailer(MOBILE).profile.getString("ekyc_status"));

        // Steps 3 to 5: the Aadhaar card's sides, the PAN card and the photo.
        form.aadhaarFrontLayout.performClick();
        ProfileTest.pickFromGallery(form, ProfileTest.picture(400, 300));
        form.aadhaarBackLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        ProfileTest.takePhoto(form, CameraActivity.class, ProfileTest.picture(400, 300));
        form.nextButton.performClick();
        assertEquals("4", form.pageNumberView.getText().toString());
        form.panLayout.performClick();
        ProfileTest.pickFromGallery(form, ProfileTest.picture(400, 300));
        form.nextButton.performClick();
        form.photoLayout.performClick();
        ProfileTest.takePhoto(form, PhotoCameraActivity.class, ProfileTest.picture(300, 400));
        form.nextButton.performClick();
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        for (String document : new String[]{"aadhaar_file", "aadhaar_back_file", "pan_file", "photo_file"}) {
            assertNotNull(document, backend.files.get("images/" + backend.retailer(MOBILE).profile.getString(document)));
        }
        assertEquals(AADHAAR, backend.retailer(MOBILE).profile.getString("aadhaar_number"));

        // The status: the drawer's e-KYC entry now shows the KYC verified.
        EKYC ekyc = fromDrawer(R.id.nav_eKYC, EKYC.class);
        waitFor(() -> ekyc.tveKYCVerified.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ekyc.btnVerify.getVisibility());
    }

    @Test
    public void aShortOrWrongOtpLeavesTheKycUnverified() {
        EKYC ekyc = fromDrawer(R.id.nav_eKYC, EKYC.class);
        deliverFix(ekyc.callback);
        waitFor(() -> "ABCPS2345M".contentEquals(ekyc.txtPANNumber.getText()));
        ekyc.txtAadharNumber.setText(AADHAAR);
        ekyc.btnVerify.performClick();
        waitFor(() -> ekyc.otp_layout.getVisibility() == View.VISIBLE);
        String otp = textedOtp(backend);

        // Five digits are refused before anything is sent.
        ekyc.otp_view.setText(otp.substring(1));
        ekyc.btnVerifyOTP.performClick();
        assertEquals(ekyc.getString(R.string.please_enter_valid_otp), ShadowToast.getTextOfLatestToast());
        // Six digits that are not the texted code: the stand-in refuses them.
        ekyc.otp_view.setText(otp.substring(1) + (otp.charAt(0) == '9' ? '0' : '9'));
        ekyc.btnVerifyOTP.performClick();
        waitFor(() -> "Invalid OTP.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, backend.log.stream().filter(l -> l.startsWith("ekycverifyotp:")).count());
        assertFalse(ekyc.isFinishing());
        assertEquals("0", backend.retailer(MOBILE).profile.optString("ekyc_status", "0"));
    }
}

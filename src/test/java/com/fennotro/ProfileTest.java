package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.PhotoCameraActivity;
import com.fennotro.profile.Profile1;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ViewCertificate;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.ProfileFragment;

/** The profile edited and saved, its photo and documents uploaded, and the certificate, from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendTestBase {

    static ProfileFragment profileTab() {
        HomeDashboardTest.loggedIn();
        return openProfileTab();
    }

    /** The seed's third retailer, whose KYC is not yet approved: the photo and documents may still be changed. */
    static void kycPendingLoggedIn() {
        HomeDashboardTest.loggedIn("9765432100", "Shop@1234", "1000");
    }

    /** The profile tab of HomeActivity for the saved login. */
    static ProfileFragment openProfileTab() {
        HomeActivity home = SupportReferRewardsTest.openHome();
        ProfileFragment tab = (ProfileFragment) HomeTabsTest.select(home, R.id.navigation_profile);
        // The tab loads the full profile (date of birth as dd/MM/yyyy) from the stand-in.
        waitFor(() -> String.valueOf(app.core.AppUtils.currentUser.getDob()).contains("/"));
        return tab;
    }

    /** Pixels of near-black text within the rectangle. */
    static int darkPixels(android.graphics.Bitmap bitmap, int left, int top, int right, int bottom) {
        int dark = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (android.graphics.Color.red(pixel) < 80 && android.graphics.Color.green(pixel) < 80 && android.graphics.Color.blue(pixel) < 80) {
                    dark++;
                }
            }
        }
        return dark;
    }

    /** Drawn for real (native graphics), so the text the screen writes on the template can be seen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void certificateShowsTheRetailersDetailsOnTheStandInsTemplate() {
        profileTab().certificateLayout.performClick();
        ViewCertificate certificate = AllServicesTest.open(ViewCertificate.class, nextStarted());
        waitFor(() -> certificate.downloadButton.getVisibility() == View.VISIBLE);
        android.graphics.Bitmap drawn = ((android.graphics.drawable.BitmapDrawable) certificate.certificateView.getDrawable()).getBitmap();
        int width = drawn.getWidth(), height = drawn.getHeight();
        // Below the name and address: the retailer's ID on the left, the mobile number on the right.
        assertTrue(darkPixels(drawn, 0, height * 2 / 3, width / 2, height) > 0);
        assertTrue(darkPixels(drawn, width / 2, height * 2 / 3, width, height) > 0);
    }

    /**
     * The edit button's form, with the location fix Play services would deliver, once it is filled
     * from the profile the stand-in sent (what is typed before that would be overwritten).
     */
    static ProfileNew editForm(ProfileFragment tab) {
        shadowOf(tab.requireActivity().getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        tab.editFab.performClick();
        ProfileNew form = AllServicesTest.open(ProfileNew.class, nextStarted());
        deliverFix(form.locationCallback);
        waitFor(() -> form.pinCodeWatchEnabled);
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

    /** Profile1 (nothing opens it: README) fills its form from the profile the stand-in sends. */
    @Test
    public void profile1OpensFilledFromTheProfile() {
        HomeDashboardTest.loggedIn();
        Profile1 form = Robolectric.buildActivity(Profile1.class).setup().get();
        waitFor(() -> "RAMESH".contentEquals(form.txtFirstName.getText()));
    }

    @Test
    public void invalidPanIsRefusedBeforeSending() throws Exception {
        // A retailer whose KYC is not yet approved may still change the PAN.
        kycPendingLoggedIn();
        ProfileNew form = editForm(openProfileTab());
        form.panField.setText("ABCP1234KF");
        form.updateButton.performClick();
        assertEquals(form.getString(R.string.please_enter_valid_pan_number), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** A picture of the given size, as the JPEG a camera or the gallery holds. */
    static byte[] picture(int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, x < width / 2 ? 0x3366CC : 0xEEDD22);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** The next screen the form starts for a result whose intent passes the check. */
    static ShadowActivity.IntentForResult nextForResult(Activity form, java.util.function.Predicate<Intent> wanted) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
                if (wanted.test(next.intent)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The cropper the form opened crops the picture, and the form takes the cropped one. */
    static void crop(Activity form) {
        CropImageActivity cropper = MobileRechargeTest.open(form, CropImageActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        MobileRechargeTest.returnResult(form, cropper, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * The camera screen the form opened takes a picture: its shutter is pressed and the camera
     * hands the picture over as cameraview's engine does; the cropper then crops it.
     */
    static void takePhoto(EKYCProfile form, Class<? extends Activity> screen, byte[] jpeg) throws Exception {
        Activity camera = MobileRechargeTest.open(form, screen);
        camera.findViewById(R.id.photoButton).performClick();
        CameraView view = camera.findViewById(R.id.camera);
        java.lang.reflect.Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        java.lang.reflect.Constructor<PictureResult.Stub> newStub = PictureResult.Stub.class.getDeclaredConstructor();
        newStub.setAccessible(true);
        PictureResult.Stub stub = newStub.newInstance();
        stub.data = jpeg;
        stub.format = PictureFormat.JPEG;
        stub.facing = Facing.BACK;
        java.lang.reflect.Method dispatch = callbacks.getType().getMethod("dispatchOnPictureTaken", PictureResult.Stub.class);
        dispatch.setAccessible(true);
        dispatch.invoke(callbacks.get(view), stub);
        waitFor(camera::isFinishing);
        MobileRechargeTest.returnResult(form, camera, 101);
        crop(form);
    }

    /** "Select image" in the upload menu: the gallery hands back the picture's address, the cropper crops it. */
    static void pickFromGallery(Activity form, byte[] jpeg) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(form, i -> Intent.ACTION_PICK.equals(i.getAction()));
        assertEquals(100, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File file = File.createTempFile("gallery", ".jpg", form.getCacheDir());
        Files.write(file.toPath(), jpeg);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        crop(form);
    }

    @Test
    public void photoFromTheCameraAndPanFromTheGalleryAreUploadedAndShownBack() throws Exception {
        kycPendingLoggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        ProfileFragment tab = openProfileTab();
        ProfileNew form = editForm(tab);
        assertEquals("ABCPS2345M", form.panField.getText().toString());

        // The photo goes straight to the camera; the cropper makes it portrait (7:10).
        form.photoLayout.performClick();
        takePhoto(form, PhotoCameraActivity.class, picture(300, 300));
        assertEquals(View.GONE, form.photoLayout.getVisibility());
        assertNotNull(form.photoImage.getDrawable());
        // The PAN card from the gallery, cropped to 2:1.
        form.panLayout.performClick();
        pickFromGallery(form, picture(300, 300));
        assertEquals(View.GONE, form.panLayout.getVisibility());
        assertNotNull(form.panImage.getDrawable());

        form.updateButton.performClick();
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        String photo = backend.retailer("9765432100").profile.getString("photo_file");
        String pan = backend.retailer("9765432100").profile.getString("pan_file");
        assertNotNull(backend.files.get("images/" + photo));
        assertNotNull(backend.files.get("images/" + pan));

        // The form opened again loads both from the stand-in, where the app's image address points
        // (an image it can't load would bring the upload area back instead).
        ProfileNew again = editForm(tab);
        waitFor(() -> again.photoImage.getDrawable() != null && again.panImage.getDrawable() != null);
        assertEquals(View.GONE, again.photoLayout.getVisibility());
        assertEquals(View.GONE, again.panLayout.getVisibility());
    }
}

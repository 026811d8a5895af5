// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper, not served here): the
// builder opens CropImageActivity, which cuts the largest centred part of the picture that has
// the requested aspect ratio and hands back a file URI of the JPEG it wrote.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";
    public static final String CROP_IMAGE_EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    public static final String CROP_IMAGE_EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";

    private CropImage() {
    }

    /** Starts building a crop of the picture at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop's outcome from the result Intent, or null when there is none (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
        Uri original = data.getParcelableExtra(CROP_IMAGE_EXTRA_SOURCE);
        String error = data.getStringExtra(CROP_IMAGE_EXTRA_ERROR);
        return new ActivityResult(original, uri, error != null ? new Exception(error) : null);
    }

    /** The crop's settings; start opens the crop screen. */
    public static final class ActivityBuilder {
        public final Uri source;
        public int aspectRatioX = 0;
        public int aspectRatioY = 0;
        public boolean autoZoomEnabled = true;

        public ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Fixes the crop window to x:y. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectRatioX = x;
            aspectRatioY = y;
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            autoZoomEnabled = enabled;
            return this;
        }

        public Intent getIntent(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_ASPECT_X, aspectRatioX);
            intent.putExtra(CROP_IMAGE_EXTRA_ASPECT_Y, aspectRatioY);
            return intent;
        }

        /** Opens the crop screen; its result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What the crop screen returned. */
    public static final class ActivityResult extends CropImageView.CropResult {
        public ActivityResult(Uri originalUri, Uri uri, Exception error) {
            super(originalUri, uri, error);
        }
    }
}

// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper, not served here): only the
// crop result type the app reads.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {

    private CropImageView() {
    }

    /** The cropped picture's URI, or the error that stopped the crop. */
    public static class CropResult {
        public final Uri originalUri;
        public final Uri uri;
        public final Exception error;

        public CropResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }
}

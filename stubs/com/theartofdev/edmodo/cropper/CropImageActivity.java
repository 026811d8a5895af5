// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper, not served here): the crop
// screen. It cuts the largest centred part of the picture with the requested aspect ratio (the
// whole picture when none was asked for), writes it as a JPEG in the cache folder and returns its
// file URI; a picture that can't be read comes back with the error result code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        int aspectX = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_Y, 0);
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE, source);
        try {
            Bitmap cropped = crop(readBitmap(source), aspectX, aspectY);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, String.valueOf(e.getMessage()));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    public Bitmap readBitmap(Uri source) throws Exception {
        if (source == null) {
            throw new IllegalArgumentException("No picture to crop");
        }
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("Not a picture: " + source);
            }
            return bitmap;
        }
    }

    /** The largest centred part of bitmap whose sides are in the ratio aspectX:aspectY. */
    public static Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}

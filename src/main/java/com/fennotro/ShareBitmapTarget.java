/*
 * Picasso target that shares a loaded image together with text through the system share sheet.
 * When the bitmap arrives, it is written as a PNG to a temp file in the app's external pictures
 * directory. That file becomes a content URI through the FileProvider whose authority is the
 * package name plus ".provider", and the URI is sent in an ACTION_SEND chooser. A failed load only
 * shows a toast, and the placeholder callback does nothing.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;


import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import app.core.AppUtils;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import android.graphics.drawable.Drawable;

public final class ShareBitmapTarget implements Target {
    public final HomeActivity activity;
    public final String subject;
    public final String text;

    public ShareBitmapTarget(HomeActivity activity, String subject, String text) {
        this.activity = activity;
        this.subject = subject;
        this.text = text;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // save the image to a temp file so it can be attached to the share intent
        Uri imageUri;
        try {
            File picturesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The current time in milliseconds is the name prefix, and createTempFile adds a
            // unique suffix, so two shares in the same millisecond still get separate files.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", picturesDir);
            FileOutputStream stream = new FileOutputStream(file);
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // Another app needs a content URI rather than a file path to read the file; the
            // authority must match a provider declared for this package.
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // After an IOException the share still goes ahead, and the stream extra is null, so
            // the intent carries text but no image.
            imageUri = null;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        // The subject extra is always the app name; the subject field goes into the text instead.
        intent.putExtra("android.intent.extra.SUBJECT", activity.getResources().getString(R.string.app_name));
        // Trimming removes the leading newline. With subject "Offer" and text "Hi" the result is
        // "Offer\n\nHi"; with an empty subject it is just "Hi".
        String shareText = ("\n" + this.subject + "\n\n" + this.text).trim();
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        intent.putExtra("android.intent.extra.STREAM", imageUri);
        // Lets the app chosen from the share sheet read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share using"));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showToast(activity, activity.getResources().getString(R.string.failed_to_fetch_image));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}

/*
 * Shows the current retailer's card, with name, business name, photo and a QR code carrying the
 * retailer's details, and lets the user save or share a snapshot of it. onCreate posts the encoded
 * mobile number to the retailer-details endpoint, passing the activity, which implements
 * SelectionListener. onSelected then fills the texts, starts a background photo download and
 * builds the QR from a JSON object. A click sets shareMode, and checkPermissionAndSave either
 * saves at once or waits on onRequestPermissionsResult. saveQrToGallery then writes a JPEG named
 * after the retailer and shares or opens it.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.core.AppUtils;
import app.core.ApiUrls;
import app.core.EcommerceResponseHandler;
import app.core.QrCodeBuilder;
import app.core.SelectionListener;
import app.core.ViewUtils;


import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.AppConstants;


public class RetailerQRView extends AppCompatActivity implements SelectionListener {

    public ImageView qrImage, profileImage;
    public LinearLayout detailsLayout, buttonLayout;
    public TextView retailerNameText, businessNameText, shareText, saveText;
    public Bitmap qrBitmap;
    /**
     * Set by onShareClick or onSaveClick and read in saveQrToGallery; only 1 leads to the share
     * chooser.
     */
    public int shareMode = 0;     // 0 Default 1 = Share 2 = Save

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrview);

        profileImage = findViewById(R.id.civImage);
        retailerNameText = findViewById(R.id.tvRetailerName);
        businessNameText = findViewById(R.id.tvBusinessName);
        qrImage = findViewById(R.id.ivQRCode);
        buttonLayout = findViewById(R.id.buttonLayout);
        shareText = findViewById(R.id.tvShare);
        saveText = findViewById(R.id.tvSave);
        detailsLayout = findViewById(R.id.detailsLayout);

        HashMap<String, String> hashMap = new HashMap<>();
        // The mobile number goes through AppUtils.encode before being sent under
        // retailer_mobile_number.
        hashMap.put("retailer_mobile_number", AppUtils.encode(AppUtils.currentUser.getMobile()));
        new EcommerceResponseHandler(this, this, ApiUrls.RETAILER_DETAILS, hashMap, this, true, 1).execute();
        ViewUtils.applyClickEffect(shareText, saveText);
    }

    /**
     * Snapshots detailsLayout with the button row hidden during drawing, then saves it as a JPEG
     * and shares or opens it. The layout must already have a non-zero size for createBitmap to
     * succeed.
     */
    public void saveQrToGallery() {
        buttonLayout.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);

        qrBitmap = bitmap;
        buttonLayout.setVisibility(View.VISIBLE);

        Bitmap uploadImage = qrBitmap;
        // The name comes from the retailer text set in onSelected; a retailer named Shop A gives
        // Shop A QR Code.jpg.
        String imagename = retailerNameText.getText().toString().trim() + " QR Code";

        try {
            ContentResolver resolver = getContentResolver();
            OutputStream imageOutputStream;
            Uri imageUri;
            // On Android 10 and later, MediaStore places the file under Pictures and returns its
            // content URI without a storage permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {       // API 29+
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imagename + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                imageOutputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Below Android 10 the file goes to the public Pictures directory and is exposed
                // through the package's .provider FileProvider.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, imagename + ".jpg");
                imageOutputStream = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
            }

            // Full-quality JPEG; the stream is closed right after, once the image is written.
            uploadImage.compress(Bitmap.CompressFormat.JPEG, 100, imageOutputStream);
            Objects.requireNonNull(imageOutputStream);
            imageOutputStream.close();

            // Share mode hands the URI to the chooser; otherwise the image is opened in a viewer
            // with read access granted.
            if (shareMode == 1) {     // Check Share Request
                shareImage(imageUri);  // To Share File
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showMessage(this, e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(this, e.getMessage());
        }
    }

    /**
     * Android 10 and later save straight away; older versions need write permission and otherwise
     * request it under code 1234, resuming in onRequestPermissionsResult.
     */
    public void checkPermissionAndSave() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                (ContextCompat.checkSelfPermission(RetailerQRView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            saveQrToGallery();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(RetailerQRView.this, permission, 1234);
            } else {
                String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(RetailerQRView.this, permission, 1234);
            }
        }
    }

    /**
     * Builds the QR payload as a JSON object with six keys: the five received fields plus the
     * user's mobile number from AppUtils.currentUser. The name, business name and photo download
     * are started before the QR is built.
     */
    @Override
    public void onSelected(String id, String name, String display_id, String businessName, String profileImage) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retailer_id", id);
            jsonObject.put("retailer_name", name);
            jsonObject.put("display_id", display_id);
            jsonObject.put("business_name", businessName);
            jsonObject.put("profile_image", profileImage);
            jsonObject.put("mobile_number", AppUtils.currentUser.getMobile());

            retailerNameText.setText(name);
            businessNameText.setText(businessName);
            // The full photo URL is PHOTO_BASE_URL followed by the profile image name, downloaded
            // off the main thread.
            new ProfileImageLoadTask().execute(new String[]{AppConstants.PHOTO_BASE_URL + profileImage});
            QrCodeBuilder qrCodeBuilder = QrCodeBuilder.create(this);
            // The whole JSON text becomes the QR content, so a scanner reads the retailer fields
            // as one JSON string; level Q tolerates roughly a quarter of the code being damaged.
            qrCodeBuilder.content = jsonObject.toString();
            qrCodeBuilder.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qrCodeBuilder.margin = 2;
            Bitmap bitmap = qrCodeBuilder.build();
            qrImage.setImageBitmap(bitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw AsyncTask that takes a String array holding one URL, downloads and decodes the image in
     * the background, and sets it on profileImage on the main thread.
     */
    public final class ProfileImageLoadTask extends AsyncTask {
        @Override
        public void onPostExecute(Object result) {
            // result is null when the download or decode failed, and setImageBitmap(null) then
            // clears the image view.
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            profileImage.setImageBitmap(bitmap);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // execute was given a String array, so the varargs array arrives with that type and
            // the URL is its first element.
            String imageUrl = ((String[]) objects)[0];
            Bitmap image = null;
            try {
                // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                // recording the request for Firebase Performance Monitoring.
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageUrl));
                try {
                    image = BitmapFactory.decodeStream(in);
                } finally {
                    // The finally block closes the stream even when decoding throws.
                    in.close();
                }
            } catch (Exception e) {
                // Any network or decode failure is only logged, leaving image null.
                e.printStackTrace();
            }
            return image;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234: {
                // Index 0 is the write permission, the first in the requested array; an empty
                // array means the request was interrupted.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Continues with the mode chosen by the click that triggered the request.
                    saveQrToGallery();
                } else {
                    AppUtils.showMessage(this, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    public void shareImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Subject and text use the same trimmed retailer name as the saved file.
        intent.putExtra(Intent.EXTRA_SUBJECT, retailerNameText.getText().toString().trim() + " QR Code");
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, retailerNameText.getText().toString().trim() + " QR Code");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * shareMode is set first, because the save may run later from onRequestPermissionsResult.
     */
    public void onShareClick(View view) {
        shareMode = 1;
        checkPermissionAndSave();
    }

    /**
     * Save mode writes the image and then opens it in a viewer.
     */
    public void onSaveClick(View view) {
        shareMode = 2;
        checkPermissionAndSave();
    }
}

/*
 * Shows the business name and a QR code built from a payment-modes request that is always sent
 * with amount 0, and lets the user save or share a snapshot of the card. A click sets shareMode,
 * and checkPermissionAndSave either saves directly or waits for onRequestPermissionsResult.
 * saveQrToGallery then writes a JPEG and either shares it or opens it. Unlike QRActivity, it sets
 * up no action bar, does no customer-care lookup and hides the button row while taking the
 * snapshot.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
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
import app.core.QrCodeBuilder;
import app.core.ResponseListener;
import app.core.ViewUtils;


import app.requests.PaymentModesRequest;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;


public class QRActivity1 extends AppCompatActivity implements ResponseListener {

    /**
     * Holds the last snapshot taken by saveQrToGallery; each save replaces it.
     */
    public Bitmap qrBitmap;
    public ImageView qrImage;
    public LinearLayout buttonLayout, detailsLayout, saveLayout, shareLayout;
    public TextView customerNameText;
    /**
     * Written by the click handlers before saving; after the save, 1 shares the image and any
     * other value opens it.
     */
    public int shareMode = 0;     // 0 Default 1 = Share 2 = Save

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qractivity1);

        shareLayout = findViewById(R.id.shareLayout);
        saveLayout = findViewById(R.id.saveLayout);
        qrImage = findViewById(R.id.ivQRCode);
        customerNameText = findViewById(R.id.tvCustomerName);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        buttonLayout = findViewById(R.id.buttonLayout);
        detailsLayout = findViewById(R.id.detailsLayout);

        // Needs AppUtils.currentUser to be set before this screen opens.
        customerNameText.setText(AppUtils.currentUser.getBusiness_name());

        // No Amount extra is read here, so the request always carries 0.
        new PaymentModesRequest(this, this, "0", "2", this).send();

        ViewUtils.applyClickEffect(shareLayout, saveLayout);
    }

    public void saveQrToGallery() {
        // The button row is hidden only while drawing and restored straight after, so when it sits
        // inside detailsLayout it is left out of the image. detailsLayout must already have a
        // non-zero size, or createBitmap throws.
        buttonLayout.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);

        qrBitmap = bitmap;
        buttonLayout.setVisibility(View.VISIBLE);

        Bitmap uploadImage = qrBitmap;
        // The display name is the app name plus QR Code, so repeated saves use the same name.
        String imagename = getResources().getString(R.string.app_name) + " QR Code";

        try {
            ContentResolver resolver = getContentResolver();
            OutputStream imageOutputStream;
            Uri imageUri;
            // Android 10 and later insert through MediaStore into Pictures without needing a
            // storage permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {       // API 29+
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imagename + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                imageOutputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Older versions write to the public Pictures folder and wrap the file with the
                // package's .provider FileProvider, so receivers get a content URI.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, imagename + ".jpg");
                imageOutputStream = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
            }

            // Quality 100 keeps the QR edges sharp in the JPEG; the stream is closed once the
            // image is written.
            uploadImage.compress(Bitmap.CompressFormat.JPEG, 100, imageOutputStream);
            Objects.requireNonNull(imageOutputStream);
            imageOutputStream.close();

            // Share mode goes to the chooser; save and the default mode open the file in a viewer.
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
            AppUtils.showMessage(this, e.toString());
        }
    }

    /**
     * Permission is checked only below Android 10. A refused or first-time check requests write
     * and read storage and continues in onRequestPermissionsResult with code 1234.
     */
    public void checkPermissionAndSave() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                (ContextCompat.checkSelfPermission(QRActivity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            saveQrToGallery();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(QRActivity1.this, permission, 1234);
            } else {
                String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(QRActivity1.this, permission, 1234);
            }
        }
    }

    @Override
    public void onResponse(Boolean status, String message) {
        // A true status means message holds the QR text; a false status shows an error and closes
        // the screen, since there is nothing to display.
        if(status) {
            QrCodeBuilder qrCodeBuilder = QrCodeBuilder.create(this);
            qrCodeBuilder.content = message;
            qrCodeBuilder.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qrCodeBuilder.margin = 2;
            Bitmap bitmap = qrCodeBuilder.build();
            qrImage.setImageBitmap(bitmap);
        } else {
            AppUtils.showMessage(this, getResources().getString(R.string.failed_to_generate_qr_code));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Index 0 is the write permission because it is first in the requested array; an empty
            // result means the request was cancelled.
            case 1234: {
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    saveQrToGallery();
                } else {
                    AppUtils.showMessage(this, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Shares the saved image under a subject and text of the app name plus QR Code, with read
     * access granted to the chosen app.
     */
    public void shareImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * The mode is set before the permission check because the save may finish later in
     * onRequestPermissionsResult, which reads it then.
     */
    public void onShareClick(View view) {
        shareMode = 1;
        checkPermissionAndSave();
    }

    /**
     * Save mode opens the stored image in a viewer after writing it.
     */
    public void onSaveClick(View view) {
        shareMode = 2;
        checkPermissionAndSave();
    }
}

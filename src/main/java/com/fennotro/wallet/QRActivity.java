/*
 * Shows the user's payment QR code with the business name and a customer-care number, and lets the
 * user save or share a snapshot of the card. onCreate sends a support-details call and a
 * payment-modes request, passing the activity, which implements both listener interfaces. onResult
 * fills the customer-care text, and a successful onResponse turns its message into the QR bitmap,
 * while a failed one closes the screen. The share and save buttons set shareMode and go through
 * checkPermissionAndSave, which may defer to onRequestPermissionsResult. saveQrToGallery then
 * writes the JPEG and uses shareMode to choose between sharing and viewing.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.core.AppUtils;
import app.core.ApiUrls;
import app.core.QrCodeBuilder;
import app.core.ResponseListener;
import app.core.ViewUtils;


import app.requests.PaymentModesRequest;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiResponseListener;


public class QRActivity extends AppCompatActivity implements ApiResponseListener, ResponseListener {

    public ImageView qrImage;
    public TextView companyNameText, customerCareText;
    public LinearLayout detailsLayout;
    public Button shareButton, saveButton;
    /**
     * Set by the click handlers before saving and read afterwards by saveQrToGallery; 1 shares,
     * and any other value opens the saved image in a viewer.
     */
    public int shareMode = 0;     // 0 Default 1 = Share 2 = Save
    /**
     * Amount sent with the payment-modes request; stays the string 0 unless the launching intent
     * carries an Amount extra.
     */
    public String amount = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r);
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        RelativeLayout linearLayout = findViewById(R.id.linearLayout);
        qrImage = findViewById(R.id.ivQRCode);
        companyNameText = findViewById(R.id.tvCompanyName);
        detailsLayout = findViewById(R.id.detailsLayout);
        shareButton = findViewById(R.id.btnShare);
        saveButton = findViewById(R.id.btnSave);
        TextView mobileNumberText = findViewById(R.id.tvMobileNumber);
        customerCareText = findViewById(R.id.tvCustomerCare);

        Intent intent = getIntent();
        if(intent.hasExtra("Amount"))
            amount = intent.getStringExtra("Amount");

        // Reads the business name from the shared AppUtils.currentUser, so a user must already be
        // set when this screen opens.
        companyNameText.setText(AppUtils.currentUser.getBusiness_name());
        ViewUtils.applyClickEffect(shareButton, saveButton);

        HashMap<String, String> hashMap = new HashMap<>();
        // Support details are requested with an empty parameter map.
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.SUPPORT_DETAILS, hashMap, this, true);
        apiRequest.send();

        new PaymentModesRequest(this, this, amount, "2", this).send();
    }

    /**
     * Draws detailsLayout at its current on-screen size into an ARGB_8888 bitmap, writes it as a
     * quality-100 JPEG into the shared Pictures folder, then shares or opens it. The layout must
     * already have been laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    public void saveQrToGallery() {
        Bitmap qrBitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(qrBitmap);
        detailsLayout.draw(canvas);

        // For an app name of Pay the file becomes Pay QR Code.jpg; every save uses this same
        // display name.
        String imagename = getResources().getString(R.string.app_name) + " QR Code";

        try {
            ContentResolver resolver = getContentResolver();
            OutputStream imageOutputStream;
            Uri imageUri;
            // From Android 10 the image goes through MediaStore with a relative Pictures path,
            // which needs no storage permission and returns a content URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {       // API 29+
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imagename + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                imageOutputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Below Android 10 the file is written straight to the public Pictures directory,
                // which needs write permission. It is then exposed through the FileProvider whose
                // authority is the package name plus .provider, so other apps receive a content
                // URI instead of a file path.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, imagename + ".jpg");
                imageOutputStream = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
            }

            // compress writes the whole image synchronously, so the stream can be closed right
            // after.
            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutputStream);
            Objects.requireNonNull(imageOutputStream);
            imageOutputStream.close();

            // shareMode 1 sends the file to a share chooser; save (2) and the default 0 both open
            // the image in a viewer.
            if (shareMode == 1) {     // Check Share Request
                shareImage(imageUri);  // To Share File
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The viewer is granted read access to the URI; without it, it could not open the
                // MediaStore or FileProvider URI.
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
     * Android 10 and later skip the check because MediaStore insertion needs no storage
     * permission. Older versions save right away only when write permission is already granted;
     * otherwise they ask for write and read and resume in onRequestPermissionsResult under request
     * code 1234.
     */
    public void checkPermissionAndSave() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                (ContextCompat.checkSelfPermission(QRActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            saveQrToGallery();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(QRActivity.this, permission, 1234);
            } else {
                String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(QRActivity.this, permission, 1234);
            }
        }
    }

    @Override
    public void onResponse(Boolean status, String message) {
        // On success the message string is used as the QR content unchanged; error correction
        // level Q lets roughly a quarter of the code be damaged and still scan.
        if(status) {
            QrCodeBuilder qrCodeBuilder = QrCodeBuilder.create(this);
            qrCodeBuilder.content = message;
            qrCodeBuilder.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qrCodeBuilder.margin = 2;
            Bitmap bitmap = qrCodeBuilder.build();
            qrImage.setImageBitmap(bitmap);
        } else {
            // Without a QR code the screen has nothing to show, so it reports the failure and
            // closes.
            AppUtils.showMessage(this, getResources().getString(R.string.failed_to_generate_qr_code));
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1234, the one checkPermissionAndSave uses, is handled. grantResults
        // follows the order of the requested array, so index 0 is the write permission; the array
        // is empty if the request was interrupted.
        switch (requestCode) {
            case 1234: {
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // shareMode still holds the value set by the click that started the request,
                    // so the deferred save shares or opens as first asked.
                    saveQrToGallery();
                } else {
                    AppUtils.showMessage(this, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Subject and text are both the app name plus QR Code; the chooser lets the user pick the
     * target app, and the URI read grant carries over to it.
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

    public void onShareClick(View view) {
        shareMode = 1;
        checkPermissionAndSave();
    }

    public void onSaveClick(View view) {
        shareMode = 2;
        checkPermissionAndSave();
    }

    @Override
    public void onResult(String result, boolean isError) {
        // On an error result the customer-care text is left unchanged.
        if(!isError) {
            try {
                final JSONObject jsonObject = new JSONObject(result);
                String support = jsonObject.getString("customer_support");

                // When the field lists several numbers separated by commas, only the first,
                // trimmed, is shown; for example, 111, 222 shows 111.
                if (support.contains(","))
                    support = support.split(",")[0].trim();

                customerCareText.setText(support);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows a payment QR image and lets the user save or share it. On launch it asks the server for an
 * image address, downloads the image with Volley behind a progress dialog, and reveals the save
 * and share buttons only once the bitmap is shown. Both buttons set shareMode and go through the
 * same permission check and save step, and saveImage then reads shareMode to share the saved file
 * or open it in a viewer. The mode lives in a field because on older Android the save resumes
 * later from the permission callback.
 */
package com.fennotro.payment_gateway.razorpay;

import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.SessionHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;
import app.core.ApiCall;

public class RazorpayQR extends AppCompatActivity implements ApiResponseListener {

    public ImageView qrImage;
    public LinearLayout buttonLayout;
    /**
     * Non-cancelable spinner shown during the download. Its show and dismiss calls are wrapped in
     * try/catch so a failure there does not stop the image from being set or the error from being
     * shown.
     */
    public Dialog progressDialog;

    /**
     * 1 means share after saving; any other value, such as the 2 from onSaveClick, means open the
     * saved image.
     */
    public int shareMode = 0;

    /**
     * Does nothing until an image is shown. The drawable is cast to BitmapDrawable, which holds
     * for bitmaps set through setImageBitmap. The file is named from the app name plus " QR
     * Code.jpg" and written as JPEG at quality 100; any failure ends in the "Unable to save"
     * toast.
     */
    public final void saveImage() {
        if (qrImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
            String name = getResources().getString(R.string.app_name) + " QR Code";
            Uri imageUri;
            try {
                OutputStream out;
                // From Android 10 the image goes into the shared Pictures collection through
                // MediaStore. Before that it is written straight into the public Pictures folder
                // and exposed through the app's FileProvider, authority package name plus
                // ".provider", so other apps receive a content URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Objects.requireNonNull(imageUri);
                    out = resolver.openOutputStream(imageUri);
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, name + ".jpg");
                    out = new FileOutputStream(image);
                    imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                Objects.requireNonNull(out);
                out.close();

                if (shareMode == 1) {
                    shareImage(imageUri);
                } else {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(imageUri, "image/jpg");
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Read access to the URI is granted so the viewer app can open the saved
                    // image.
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(viewIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        AppUtils.showToast(RazorpayQR.this, ex.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(RazorpayQR.this, "Unable to save QR code");
            }
        }
    }

    public final void checkStoragePermission() {
        // On Android 10 and above the MediaStore path needs no storage permission, so saving
        // starts at once. Otherwise the request result arrives in onRequestPermissionsResult under
        // code 1234.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(RazorpayQR.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveImage();
        } else {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                ActivityCompat.requestPermissions(RazorpayQR.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                ActivityCompat.requestPermissions(RazorpayQR.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    /**
     * Sends the saved image through a system chooser with a subject and text naming the app; the
     * read flag lets the receiving app open the URI.
     */
    public final void shareImage(Uri imagePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * Status "1" with a non-empty img_url starts the download; status "1" without it does nothing;
     * any other status shows the server message as a toast.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        // Replies are processed only when isError is false.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("1")) {
                    String img_url = "";
                    if (jsonObject.has("img_url")) {
                        img_url = jsonObject.getString("img_url");
                    }

                    if (!img_url.equals("")) {
                        try {
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Width and height of 0 ask Volley to decode the image at full size. The
                        // request joins the app-wide queue from SessionHelper, and Volley delivers
                        // its callbacks on the main thread, so the views are updated directly.
                        SessionHelper.getInstance(getApplicationContext()).getRequestQueue().add(new ImageRequest(img_url,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        Bitmap bmp = response;
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        qrImage.setImageBitmap(bmp);
                                        // Buttons appear only after an image is set, so saveImage
                                        // has a drawable to work with.
                                        buttonLayout.setVisibility(View.VISIBLE);
                                    }
                                },
                                0,
                                0,
                                null,
                                null,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        AppUtils.showToast(RazorpayQR.this, error.getMessage());
                                    }
                                }));
                    }
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(RazorpayQR.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the progress dialog with a transparent window background, hides the buttons until an
     * image loads and requests the QR data, whose reply comes to onResult.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_qr);

        qrImage = (ImageView) findViewById(R.id.ivQR);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        progressDialog = new Dialog(RazorpayQR.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        buttonLayout.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        ApiCall apiRequest = new ApiCall(RazorpayQR.this, RazorpayQR.this, ApiUrls.RAZORPAY_QR, params, RazorpayQR.this, true);
        apiRequest.send();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1234 from checkStoragePermission is handled, and only the first result, the
        // write permission, decides whether to save. shareMode still holds the mode chosen before
        // the prompt.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                AppUtils.showToast(RazorpayQR.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Save and share differ only in the shareMode value set before the same save path.
     */
    public void onSaveClick(View v) {
        shareMode = 2;
        checkStoragePermission();
    }

    public void onShareClick(View v) {
        shareMode = 1;
        checkStoragePermission();
    }
}

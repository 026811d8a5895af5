/*
 * Downloads a certificate image with Volley when the activity is created, draws the current user's
 * name, address, id and mobile number onto a copy, and shows the result in a zoomable PhotoView.
 * The download button stays hidden until drawing succeeds. Tapping it saves the shown bitmap as a
 * JPEG in the Pictures folder, through MediaStore on Android Q and later or after a storage
 * permission check before Q, and then opens it in a viewer. progressDialog and imageRequest are
 * shared by onCreate's callbacks and onDestroy, which cancels the request and closes the dialog.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.core.SessionHelper;
import app.core.ViewUtils;




import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.AppConstants;
import app.core.AppUtils;
import com.android.volley.toolbox.ImageRequest;

public class ViewCertificate extends AppCompatActivity {

    public PhotoView certificateView;
    public ImageView downloadButton;
    public Dialog progressDialog;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private ImageRequest imageRequest;

    /**
     * Does nothing when no image is shown. It saves whatever drawable the PhotoView holds at that
     * moment.
     */
    public final void saveCertificate() {
        if (certificateView.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) certificateView.getDrawable()).getBitmap();
            // The same name is used on every save. Before Q, FileOutputStream overwrites an
            // earlier file of that name.
            String fileName = getResources().getString(R.string.app_name) + " Certificate";
            try {
                OutputStream fileOutputStream = null; Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // insert can return null. requireNonNull then throws, and the outer catch
                    // shows the save error.
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fileOutputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, fileName + ".jpg");
                    fileOutputStream = new FileOutputStream(image);
                    // Files outside the app cannot be shared by a file path, so they get a content
                    // URI from a FileProvider with the package name plus ".provider" as the
                    // authority.
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
                }
                // Quality 100 is the highest JPEG quality. The stream is closed before the viewer
                // is started so the whole image is written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                Objects.requireNonNull(fileOutputStream).close();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/jpg");
                // setFlags replaces any earlier flags. The read grant is then added so the viewer
                // app can open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try { startActivity(intent); } catch (ActivityNotFoundException e) { AppUtils.showMessage(this, e.getMessage()); }
            } catch (Exception e) { e.printStackTrace(); AppUtils.showMessage(this, "Unable to save certificate!"); }
        }
    }

    public void onDownloadClick(View view) {
        // On Q and later, MediaStore writes need no storage permission, so the image is saved at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveCertificate();
        } else {
            if (ContextCompat.checkSelfPermission(ViewCertificate.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveCertificate();
            } else {
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // Both branches make the same request. Its answer arrives in
                // onRequestPermissionsResult under code 1234.
                if (shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(ViewCertificate.this, permissions, 1234);
                }  else {
                    ActivityCompat.requestPermissions(ViewCertificate.this, permissions, 1234);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because of the order
        // in the request array. An empty array, as after a cancelled request, counts as denied.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveCertificate();
            } else {
                AppUtils.showMessage(ViewCertificate.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_certificate);

        certificateView = (PhotoView) findViewById(R.id.imageView);
        downloadButton = (ImageView) findViewById(R.id.ivDownload);

        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Hidden until the certificate has been drawn, so a save before then has nothing to write.
        downloadButton.setVisibility(View.GONE);
        try { progressDialog.show(); } catch (Exception e) { e.printStackTrace(); }

        // The 0, 0 limits tell Volley to decode the image at full size. That keeps the pixel
        // offsets below in line with the image's own size.
        SessionHelper.getInstance(getApplicationContext()).getRequestQueue().add(imageRequest = new ImageRequest(AppConstants.CERTIFICATE_IMAGE_URL, new Response.Listener<Bitmap>() {
            @Override
            public final void onResponse(Bitmap bitmap) {
                try { progressDialog.dismiss(); } catch (Exception e) { e.printStackTrace(); }

                // Draw the user's details onto a copy of the downloaded certificate
                Bitmap mutableBitmap = null;
                try {
                    // getConfig can return null, and createBitmap needs a config, so ARGB_8888 is
                    // used then.
                    Bitmap.Config bitmapConfig = bitmap.getConfig();

                    if (bitmapConfig == null) {
                        bitmapConfig = Bitmap.Config.ARGB_8888;
                    }

                    // A decoded bitmap may be immutable and Canvas needs a mutable one, so the
                    // image is copied onto a new bitmap first.
                    mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapConfig);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutableBitmap);
                    canvas.drawBitmap(bitmap, 0, 0, null);

                    // If currentUser is null, this throws. The catch then sets mutableBitmap to
                    // null and the error message is shown.
                    String name = AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname();
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(20);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    Rect bounds = new Rect();
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    // Centres the text. For example, an image 1000 wide with a name 200 wide gives
                    // x = 400. drawText treats y as the baseline, so the text sits just above the
                    // vertical centre.
                    int x = (bitmap.getWidth() - bounds.width()) / 2;
                    int y = (bitmap.getHeight() - bounds.height()) / 2;
                    canvas.drawText(name, x, y, paint);

                    name = AppUtils.currentUser.getAddress() + ", " + AppUtils.currentUser.getCity() + ", " + AppUtils.currentUser.getTaluka() + ", " + AppUtils.currentUser.getDist() + "-" + AppUtils.currentUser.getPincode();
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(15);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    bounds = new Rect();
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    x = (bitmap.getWidth() - bounds.width()) / 2;
                    // Adding 120 before halving moves the address 60 pixels below where the name
                    // is centred.
                    y = (bitmap.getHeight() + 120 - bounds.height()) / 2;
                    canvas.drawText(name, x, y, paint);

                    name = AppUtils.currentUser.getId();
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(15);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    bounds = new Rect();
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    // Subtracting 220 before halving puts the id 110 pixels left of centre, and
                    // adding 360 puts it 180 pixels lower.
                    x = (bitmap.getWidth() - 220 - bounds.width()) / 2;
                    y = (bitmap.getHeight() + 360 - bounds.height()) / 2;
                    canvas.drawText(name, x, y, paint);

                    name = AppUtils.currentUser.getMobile();
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(15);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    bounds = new Rect();
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    // Adding 440 before halving puts the mobile number 220 pixels right of centre.
                    // Adding 405 moves it down 202 pixels, because integer division drops the half
                    // pixel.
                    x = (bitmap.getWidth() + 440 - bounds.width()) / 2;
                    y = (bitmap.getHeight() + 405 - bounds.height()) / 2;
                    canvas.drawText(name, x, y, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                    mutableBitmap = null;
                }

                // Null when creating the bitmap or drawing the details failed.
                if (mutableBitmap != null) {
                    certificateView.setImageBitmap(mutableBitmap);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showMessage(ViewCertificate.this, "Something wrong in processing!");
                }
            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                try { progressDialog.dismiss(); } catch (Exception e) { e.printStackTrace(); }
                // The message is whatever Volley's error carries, and it can be null.
                AppUtils.showMessage(ViewCertificate.this, error.getMessage());
            }
        }));

        ViewUtils.applyClickEffect(downloadButton);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the Volley listeners from running after the activity is gone.
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (imageRequest != null) imageRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }
}

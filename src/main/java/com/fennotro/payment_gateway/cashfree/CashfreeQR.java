/*
 * Shows the user's payment QR code with the business name and customer-care number, and can save
 * or share it as a JPEG. onCreate requests customer support first. That reply fills the number and
 * chooses a mode from the "vpa" extra, then asks for a VPA token. In dynamic mode, onTokenReceived
 * fetches the QR directly; otherwise it asks for VPA details, and onVpaReceived then fetches the
 * QR. requestStep is shared across the two ApiCall requests so that onResult can tell the replies
 * apart. The save and share buttons set shareMode, pass through the storage permission check,
 * render detailsLayout to a bitmap, write it to Pictures, and then open or share it.
 */
package com.fennotro.payment_gateway.cashfree;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.core.ApiResponseListener;
import app.core.EcommerceResponseHandler;
import app.core.ResultCodes;
import app.paymentlog.ResponseHandler;
import app.qrcode.TokenListener;
import app.qrcode.VpaListener;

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
import app.core.ApiUrls;
import app.core.AppUtils;


public class CashfreeQR extends AppCompatActivity implements ApiResponseListener, TokenListener, VpaListener {

    public ImageView ivQR;
    public LinearLayout buttonLayout, detailsLayout;
    public TextView tvCompanyName, tvCustomerCare;

    /**
     * saveQrImage shares when this is 1 (set by onShareClick) and opens a viewer for any other
     * value (onSaveClick sets 2).
     */
    public int shareMode = 0;

    public String vpa = "", token = "";
    /**
     * Both flags are set in the support reply and decide what onTokenReceived does; before that,
     * both are false and a token triggers nothing.
     */
    public Boolean useOtherQR = false, dynamic = false;
    public Integer requestStep = 0;

    /**
     * requestStep holds one of these so onResult can tell which ApiCall reply arrived. Only one
     * is routed at a time.
     */
    public final Integer qrStep = 1, supportStep = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashfree_qr);

        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivQR = findViewById(R.id.ivQR);
        buttonLayout = findViewById(R.id.buttonLayout);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvCustomerCare = findViewById(R.id.tvCustomerCare);
        detailsLayout = findViewById(R.id.detailsLayout);

        tvCompanyName.setText(AppUtils.currentUser.getBusiness_name());
        // The buttons stay hidden until a QR bitmap has been decoded, so save and share can't run
        // before there is an image.
        buttonLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");
        }

        // Everything else (mode choice, token and QR) starts from this request's reply in
        // onResult.
        requestStep = supportStep;
        HashMap<String, String> postData = new HashMap<>();
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.CUSTOMER_SUPPORT, postData, this, true);
        apiRequest.send();
    }

    public void onSaveClick(View view) {
        shareMode = 2;
        saveWithPermission();
    }

    public void onShareClick(View view) {
        shareMode = 1;
        saveWithPermission();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 1234 is the code saveWithPermission passes. Only the first result, for
            // WRITE_EXTERNAL_STORAGE, is checked.
            case 1234: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    saveQrImage();
                } else {
                    Integer messageType = ResultCodes.WARNING;
                    AppUtils.showMessage(this, getResources().getString(R.string.permission_denied));
                }
                return;
            }
        }
    }

    public final void saveQrImage() {
        // With no QR drawable loaded, nothing happens and no message is shown.
        if ((ivQR.getDrawable()) != null) {
            View v = detailsLayout;
            // The whole detailsLayout is captured as it is drawn on screen, not only the QR image
            // view.
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
            OutputStream fos;
            String fileName = getResources().getString(R.string.app_name) + " QR Code";
            Uri imageUri = null;
            try {
                // Android 10 and later write through a MediaStore insert into Pictures. Older
                // versions write the file directly and expose it through a FileProvider URI with
                // authority package + ".provider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // A null insert result throws here and is caught below, which says the save
                    // failed.
                    fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image1 = new File(imagesDir, fileName + ".jpg");
                    // The file name is fixed, so on older versions each save overwrites the
                    // previous file.
                    fos = new FileOutputStream(image1);
                    imageUri = FileProvider.getUriForFile(CashfreeQR.this, getPackageName() + ".provider", image1);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The stream is closed before the URI is handed to another app, so the JPEG is
                // complete when it is read.
                Objects.requireNonNull(fos).close();
                if (shareMode == 1) {
                    shareQrImage(imageUri);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(imageUri, "image/jpg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The read grant lets the viewing app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(this, e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(CashfreeQR.this, "Unable to save QR code");
            }
        }
    }

    // Storage permission is only needed below Android 10
    public final void saveWithPermission() {
        // API 29 is Android 10, where the MediaStore path in saveQrImage needs no storage
        // permission.
        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // Both branches send the same request; the result comes back to
            // onRequestPermissionsResult, which calls saveQrImage once access is granted.
            if (showRationale) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1234);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1234);
            }
        }
    }

    public final void shareQrImage(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    @Override
    public final void onTokenReceived(String token) {
        this.token = token;
        // In useOtherQR mode the token first goes to VPA details, and the QR fetch waits for
        // onVpaReceived. In dynamic mode the QR is fetched right away.
        if (useOtherQR) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("token", AppUtils.encode(this.token));
            new ResponseHandler(CashfreeQR.this, CashfreeQR.this, ApiUrls.VPA_DETAILS, postData, CashfreeQR.this, true, 5).execute();
        } else if (dynamic)
            fetchQrCode();
    }

    @Override
    public final void onVpaReceived(String vpa) {
        this.vpa = vpa;
        fetchQrCode();
    }

    public final void fetchQrCode() {
        HashMap<String, String> postData = new HashMap<>();
        // Only the encoded token is posted; the vpa field is not sent.
        postData.put("token", AppUtils.encode(this.token));

        // requestStep is switched before sending so that the reply is parsed as QR data instead of
        // support data.
        requestStep = qrStep;
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.QR_CODE, postData, this, true);
        apiRequest.send();
    }

    public final void requestVpaToken() {
        HashMap<String, String> postData = new HashMap<>();
        new EcommerceResponseHandler(CashfreeQR.this, CashfreeQR.this, ApiUrls.VPA_TOKEN, postData, CashfreeQR.this, true, 4).execute();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestStep.compareTo(qrStep) == 0) { // qr
                try {
                    JSONObject json = new JSONObject(result);
                    // Status "1" means success; otherwise the server's message is shown. A missing
                    // key throws and is only logged.
                    if (json.getString("status").equals("1")) {
                        String qrString = "";
                        if (json.has("qr")) {
                            qrString = json.getString("qr");
                        }
                        if (!qrString.equals("")) {
                            // This drops a data-URI prefix such as "data:image/png;base64,". With
                            // no comma, indexOf gives -1, so substring(0) keeps the whole string.
                            qrString = qrString.substring(qrString.indexOf(",") + 1);
                            byte[] imageAsBytes = Base64.decode(qrString, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                            ivQR.setImageBitmap(bitmap);
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String message = json.getString("message");
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(CashfreeQR.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestStep.compareTo(supportStep) == 0) { // support
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String customerCare = jsonObject.getString("customer_support");
                    // Only the first of several numbers is shown; for example, "111, 222" displays
                    // "111".
                    if (customerCare.contains(",")) {
                        String[] arrOfCC = customerCare.split(",", 0);
                        customerCare = arrOfCC[0].trim();
                    }
                    tvCustomerCare.setText(customerCare);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A usable "vpa" extra selects dynamic mode; a blank or literal "null" value
                // selects useOtherQR.
                if (!vpa.equals("") && !vpa.equals("null")) {
                    useOtherQR = false;
                    dynamic = true;
                } else {
                    useOtherQR = true;
                    dynamic = false;
                }
                // The token is requested even when parsing the support JSON failed, so the QR flow
                // still continues.
                requestVpaToken();
            }
        }
    }

}

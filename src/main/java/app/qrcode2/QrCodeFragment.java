/*
 * Shows a QR code built on the device from payment data sent back by a PaymentModesRequest, next
 * to the business name and a support number fetched by an ApiCall, and lets the user save or share
 * a picture of that block. onCreateView wires the views and starts both requests. onResponse turns
 * the payment data into the QR bitmap, and onResult fills in the support number. The share and
 * save buttons record their choice in shareMode and then go through checkStoragePermission. That
 * either calls saveQrImage at once or asks for storage permission and reaches saveQrImage through
 * onRequestPermissionsResult. saveQrImage then reads shareMode to decide whether to share the file
 * or open it.
 */
package app.qrcode2;

import android.Manifest;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;


import app.core.ApiResponseListener;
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
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiUrls;

/**
 * Serves as the listener for both requests: onResult for the ApiCall and onResponse for the
 * payment-data request.
 */
public class QrCodeFragment extends Fragment implements ApiResponseListener, ResponseListener {
    public TextView companyNameView, customerCareView;
    public ImageView qrImageView;
    public Button shareButton, saveButton;
    public LinearLayout detailsLayout;

    /**
     * Set by the buttons before a save starts: 1 means share and 2 means save. saveQrImage treats
     * any value other than 1, including the initial 0, as "open in a viewer".
     */
    public int shareMode = 0;
    /**
     * Sent unchanged with the payment-data request when the view is created, so it must be set
     * before onCreateView runs to have any effect.
     */
    public String mobileNumber = "0";

    /**
     * From Android 10 (Q) on, the image goes through MediaStore and needs no runtime permission,
     * so saving starts at once. On older versions, without write permission, both storage
     * permissions are requested with code 1234, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public static void checkStoragePermission(QrCodeFragment fragment){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            fragment.saveQrImage();
        } else {
            Activity activity = fragment.requireActivity();
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    @Override
    public void onResponse(Boolean isSuccess, String paymentData) {
        // A reply that comes after the user has left the screen has nothing to show.
        if (!isAdded()) {
            return;
        }
        // On success the payment string becomes the QR content, with error correction level Q and
        // a margin of 2. On failure a message is shown and the host activity is finished, so the
        // screen closes instead of showing an empty code.
        if (isSuccess) {
            QrCodeBuilder qrCodeBuilder = QrCodeBuilder.create(requireContext());
            qrCodeBuilder.content = paymentData;
            qrCodeBuilder.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qrCodeBuilder.margin = 2;
            Bitmap qrBitmap = qrCodeBuilder.build();
            qrImageView.setImageBitmap(qrBitmap);
        } else {
            AppUtils.showMessage(requireContext(), getResources().getString(R.string.failed_to_generate_qr_code));
            requireActivity().finish();
        }
    }

    /**
     * Saves whatever the details block shows: the business name, the number and the QR code are
     * drawn into a bitmap of the same size. The layout must already be measured, because
     * createBitmap throws on a zero width or height, and that call sits outside the try below.
     */
    public void saveQrImage() {
        Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);

        // Every save uses the same display name. On the pre-Q path, FileOutputStream truncates an
        // existing file of that name, so each save replaces the last one.
        final String appName = getResources().getString(R.string.app_name) + " QR Code";
        Uri imageuri;
        try {
            OutputStream fos;
            // On Q and later, a row is inserted into MediaStore under Pictures, and the returned
            // content URI is used both to write the bytes and in the intent. If insert returns
            // null, requireNonNull throws into the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = requireContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, appName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageuri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(imageuri));
            } else {
                // Before Q, the file is written straight into the public Pictures directory. The
                // URI handed to other apps comes from FileProvider, with the authority made of the
                // package name plus ".provider".
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File file = new File(imagesDir, appName + ".jpg");
                fos = new FileOutputStream(file);
                imageuri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
            }

            // The stream is fully written and closed before any intent is sent, so the receiving
            // app reads a complete JPEG (quality 100).
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos);
            fos.close();

            // Share mode opens a chooser. Otherwise the image is opened in a viewer, with read
            // permission granted on the URI. If no app can view it, the exception message is shown
            // instead of crashing.
            if(shareMode == 1) {
                shareQrImage(imageuri);
            } else {
                Intent intentOpenImage = new Intent(Intent.ACTION_VIEW);
                intentOpenImage.setDataAndType(imageuri, "image/jpg");
                intentOpenImage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentOpenImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intentOpenImage);
                }catch(ActivityNotFoundException ex){
                    AppUtils.showMessage(requireContext(), ex.getMessage());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Error replies are ignored. The customer_support field may list several numbers, and only the
     * first one, trimmed, is shown. For example, "A, B" becomes "A". A reply without the field
     * throws JSONException, which is only logged.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if(!isError) {
            try {
                JSONObject paymentJSON = new JSONObject(result);
                String customerCare = paymentJSON.getString("customer_support");
                if (customerCare.contains(",")) {
                    customerCare = customerCare.split(",")[0].trim();
                }
                customerCareView.setText(customerCare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the image as EXTRA_STREAM with a read grant, so the chosen app can open the content or
     * FileProvider URI. The subject and text are both the app name followed by " QR Code".
     */
    public void shareQrImage(Uri uri){
        Intent ShareIntent = new Intent(Intent.ACTION_SEND);
        ShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        ShareIntent.setType("image/jpg");
        ShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        ShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        ShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(ShareIntent, "Share using"));
    }

    /**
     * Builds the view and starts both network requests. This happens again each time the view is
     * recreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_q_r1, container, false);

        RelativeLayout layout = rootView.findViewById(R.id.linearLayout);
        qrImageView = rootView.findViewById(R.id.ivQRCode);
        companyNameView = rootView.findViewById(R.id.tvCompanyName);
        detailsLayout = rootView.findViewById(R.id.detailsLayout);
        shareButton = rootView.findViewById(R.id.btnShare);
        saveButton = rootView.findViewById(R.id.btnSave);
        TextView mobileNumberView = rootView.findViewById(R.id.tvMobileNumber);
        customerCareView = rootView.findViewById(R.id.tvCustomerCare);

        // Requires AppUtils.currentUser to be set before this screen opens, since its business
        // name is read without a null check.
        companyNameView.setText(AppUtils.currentUser.getBusiness_name());

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = 1;
                checkStoragePermission(QrCodeFragment.this);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = 2;
                checkStoragePermission(QrCodeFragment.this);
            }
        });

        ViewUtils.applyClickEffect(shareButton, saveButton);

        // Support details are requested with no parameters. The reply goes to onResult, which
        // fills customerCareView.
        new ApiCall(requireContext(), requireActivity(), ApiUrls.supportDetailsUrl, new HashMap<>(), this, Boolean.TRUE).send();

        // The QR code data comes back through onQrData.
        PaymentModesRequest getCommissionTypes = new PaymentModesRequest(requireContext(), requireActivity(), mobileNumber, "2", this);
        getCommissionTypes.send();

        return rootView;
    }

    /**
     * Only request code 1234 is handled, and only the first result (write storage) is checked. An
     * empty result array, as when the request is cancelled, counts as denied. On a grant,
     * saveQrImage runs with the shareMode set by the button tapped before the prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrImage();
                } else {
                    AppUtils.showMessage(requireContext(), getResources().getString(R.string.permission_denied));
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Fetches a ready-made QR image rather than drawing one. An ApiCall to the RAZORPAY_QR endpoint
 * returns a JSON reply, and onResult takes img_url from it. Volley then downloads that image, a
 * progress dialog is shown meanwhile, and the share and save buttons appear once the bitmap
 * arrives. The buttons set shareMode and go through checkStoragePermission, which reaches
 * saveQrImage either directly or via onRequestPermissionsResult. saveQrImage writes the shown
 * bitmap to Pictures, then shares it or opens it depending on shareMode.
 */
package app.qrcode2;

import android.Manifest;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;


import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.SessionHelper;


import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiUrls;
import com.android.volley.toolbox.ImageRequest;

/**
 * Implements only ApiResponseListener; the image download is handled by anonymous Volley listeners
 * inside onResult.
 */
public class QrImageFragment extends Fragment implements ApiResponseListener {
    public ImageView imageView;
    public LinearLayout buttonLayout;
    public Button shareButton, saveButton;
    /**
     * 1 means share and 2 means save, as set by the buttons. saveQrImage treats any value other
     * than 1 as "open in a viewer".
     */
    public int shareMode = 0;
    /**
     * Built in onCreateView and not cancelable. It is shown while the image downloads and
     * dismissed on success and on error. Each show and dismiss call is wrapped so a failure there
     * does not stop the image from being handled.
     */
    public Dialog progressDialog;

    /**
     * On Q and later no runtime permission is needed, so saving starts at once. Older versions
     * without write permission ask for both storage permissions under code 1234, answered in
     * onRequestPermissionsResult.
     */
    public static void checkStoragePermission(QrImageFragment fragment){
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

    public void saveQrImage() {
        // Nothing is saved until an image has been set. After setImageBitmap the drawable is a
        // BitmapDrawable, which the cast relies on.
        if(imageView.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

            // The same display name is used on every save. On the pre-Q path, FileOutputStream
            // overwrites the earlier file of that name.
            final String appName = getResources().getString(R.string.app_name) + " QR Code";
            Uri imageuri;
            try {
                OutputStream fos;
                // On Q and later the image is inserted through MediaStore into Pictures. A null
                // URI from insert makes requireNonNull throw into the catch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = requireContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, appName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    imageuri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fos = resolver.openOutputStream(Objects.requireNonNull(imageuri));
                } else {
                    // Before Q, the file goes directly into the public Pictures directory and is
                    // exposed through FileProvider, with the authority set to the package name
                    // plus ".provider".
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File file = new File(imagesDir, appName + ".jpg");
                    fos = new FileOutputStream(file);
                    imageuri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
                }

                // The JPEG is written at quality 100, and the stream is closed before any intent
                // is sent, so the receiving app gets the whole file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();

                // Share mode opens a chooser. Otherwise the image is opened in a viewer with a
                // read grant, and a missing viewer shows the exception text.
                if (shareMode == 1) {
                    shareQrImage(imageuri);
                } else {
                    Intent intentOpenImage = new Intent(Intent.ACTION_VIEW);
                    intentOpenImage.setDataAndType(imageuri, "image/jpg");
                    intentOpenImage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentOpenImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intentOpenImage);
                    } catch (ActivityNotFoundException ex) {
                        AppUtils.showMessage(requireContext(), ex.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Error replies are ignored. A status of "1" with a non-empty img_url starts the download. A
     * status of "1" with no img_url does nothing. Any other status shows the reply's message
     * field. Parse failures are only logged.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if(!isError) {
            try {
                JSONObject paymentJSON = new JSONObject(result);
                String status = paymentJSON.getString("status");
                if(status.equals("1")) {
                    String imgURL = paymentJSON.has("img_url") ? paymentJSON.getString("img_url") : "";
                    if(!imgURL.equals("")) {
                        try {
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Passing 0 for both maximum sizes makes Volley decode the image at full
                        // size. The two nulls leave the scale type and bitmap config to Volley's
                        // defaults.
                        ImageRequest imageRequest = new ImageRequest(imgURL, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The buttons are revealed only here, once a bitmap is in the
                                // view, so save and share cannot be reached while the drawable is
                                // still empty.
                                imageView.setImageBitmap(response);
                                buttonLayout.setVisibility(View.VISIBLE);
                            }
                        }, 0, 0, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // On a download failure the dialog is closed, the Volley error
                                // message is shown, and the buttons stay hidden.
                                AppUtils.showMessage(requireContext(), error.getMessage());
                            }
                        });
                        // The request joins the queue kept by SessionHelper, which is reached
                        // through the application context rather than the activity.
                        SessionHelper.getInstance(requireActivity().getApplicationContext()).getRequestQueue().add(imageRequest);
                    }
                } else {
                    String message = paymentJSON.getString("message");
                    AppUtils.showMessage(requireContext(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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
     * Sets up a non-cancelable progress dialog with a transparent window background. The buttons
     * are hidden until an image arrives, and the QR request is sent on each view creation.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_q_r2, container, false);

        imageView = rootView.findViewById(R.id.ivQR);
        buttonLayout = rootView.findViewById(R.id.buttonLayout);
        shareButton = rootView.findViewById(R.id.btnShare);
        saveButton = rootView.findViewById(R.id.btnSave);
        progressDialog = new Dialog(requireContext());
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(Boolean.FALSE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        buttonLayout.setVisibility(View.GONE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = 1;
                checkStoragePermission(QrImageFragment.this);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = 2;
                checkStoragePermission(QrImageFragment.this);
            }
        });

        // The request is sent with no parameters, and its reply is handled by onResult above.
        new ApiCall(requireContext(), requireActivity(), ApiUrls.RAZORPAY_QR, new HashMap<>(), this, Boolean.TRUE).send();

        return rootView;
    }

    /**
     * Only code 1234 is handled, and only the first result (write storage) is read. An empty array
     * counts as denied. On a grant, saveQrImage uses the shareMode chosen before the prompt.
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

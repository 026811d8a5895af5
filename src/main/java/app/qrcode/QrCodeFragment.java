/*
 * Shows the user's payment QR code on a details card and lets the user share it or save it as a
 * JPEG. Loading is a chain of callbacks into this one listener. onCreateView requests
 * customer-support details, and that reply decides whether a VPA exists and then requests
 * ApiUrls.TOKEN. When onTokenReceived fires, it either creates a VPA first or goes straight to the
 * QR request, and the QR reply fills the image. The step field tells onResult which ApiCall reply
 * it is handling. Both share and save render the card to a bitmap after a storage-permission
 * check.
 */
package app.qrcode;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.EcommerceResponseHandler;
import app.core.ViewUtils;
import app.paymentlog.ResponseHandler;


import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

public class QrCodeFragment extends Fragment implements ApiResponseListener, TokenListener, VpaListener {

    public LinearLayout detailsLayout, buttonLayout;
    public Button shareButton, saveButton;
    /**
     * 1 shares the saved file after saving and 2 opens it in a viewer; each button sets this value
     * before checkPermissionAndSave.
     */
    public int shareAction = 0;
    public ImageView qrImage;
    public TextView companyNameText, customerCareText;
    /**
     * vpa comes from the "vpa" argument or from onVpaReceived, and token from onTokenReceived; the
     * token is sent through AppUtils.encode on later requests.
     */
    public String vpa = "", token = "";
    /**
     * Both start false, so onTokenReceived ignores a token until the support reply has set exactly
     * one of them.
     */
    public Boolean noVpa = false, hasVpa = false;
    /**
     * Tells onResult which request a reply belongs to; while it is still 0, neither branch runs
     * and the reply is ignored.
     */
    public Integer step = 0;
    public final Integer STEP_QR = 1, STEP_SUPPORT = 2;

    /**
     * The read-URI grant lets the chosen app open the content or FileProvider URI without holding
     * storage permission itself.
     */
    public final void shareQrImage(Uri fileUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(share, "Share using"));
    }

    /**
     * Runs only once a QR image has been set. It draws the whole details card, not only the QR,
     * into a bitmap and writes it to the shared Pictures folder, then shares it or opens it
     * according to shareAction.
     */
    public final void saveQrImage() {
        if (qrImage.getDrawable() != null) {

            // The bitmap takes the layout's current on-screen size, so the layout must already be
            // laid out; a 720×960 card gives a 720×960 image.
            Bitmap qrBitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(qrBitmap);
            detailsLayout.draw(canvas);

            String imageFileName = getResources().getString(R.string.app_name) + " QR Code";

            OutputStream fos = null;
            Uri uri;
            File image;
            try {
                // From Android 10 the file goes through MediaStore with a relative path, which
                // needs no storage permission. Older versions write the file directly, which is
                // why checkPermissionAndSave checks WRITE_EXTERNAL_STORAGE only below Q.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    ContentResolver resolver = requireContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    // insert can return null. The resulting NullPointerException lands in the
                    // catch below, which tells the user the image could not be saved.
                    fos = resolver.openOutputStream(Objects.requireNonNull(uri));

                } else {
                    String imagesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    // The name is fixed, so a repeat save on older versions truncates and
                    // overwrites the same file.
                    image = new File(imagesDirectory, imageFileName + ".jpg");
                    fos = new FileOutputStream(image);
                    // The authority must match a FileProvider declared as the package name plus
                    // ".provider"; this URI is used only for sharing or viewing.
                    uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", image);
                }

                // Quality 100 is the least lossy JPEG setting.
                qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();

                // Any value other than 1 opens the image in a viewer app.
                if (shareAction == 1) {
                    shareQrImage(uri);
                } else {
                    Intent view = new Intent(Intent.ACTION_VIEW);
                    view.setDataAndType(uri, "image/jpg");
                    view.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(view);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showMessage(requireContext(), e.getMessage());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(requireContext(), "Unable to save QR code");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, vpa keeps its empty default and is later treated as missing.
            vpa = getArguments().getString("vpa");
        }
    }

    public QrCodeFragment() {
    }

    /**
     * Save and share both pass through here; request code 1234 is matched in
     * onRequestPermissionsResult, which then calls saveQrImage.
     */
    public final void checkPermissionAndSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            if (requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    /**
     * Stores the token for later requests, including the QR request that follows VPA creation.
     */
    @Override
    public void onTokenReceived(String data) {
        token = data;

        // Without a VPA one has to be requested first; the QR code follows once it arrives
        if (noVpa) {
            HashMap<String, String> details = new HashMap<>();
            details.put("token", AppUtils.encode(token));
            // This fragment is passed as the listener, with request code 5.
            new ResponseHandler(requireContext(), requireActivity(), ApiUrls.CREATE_VPA, details, this, true, 5).execute();
        } else if (hasVpa) {
            fetchQrCode();
        }
    }

    /**
     * Stores the VPA and requests the QR code, using the token already held.
     */
    @Override
    public void onVpaReceived(String vpa) {
        this.vpa = vpa;
        fetchQrCode();
    }

    /**
     * step is set before sending, so onResult reads the reply as QR data.
     */
    public final void fetchQrCode() {
        HashMap<String, String> details = new HashMap<>();
        details.put("token", AppUtils.encode(token));
        step = STEP_QR;
        new ApiCall(requireContext(), requireActivity(), ApiUrls.QR_CODE, details, this, true).send();
    }

    /**
     * Replies flagged as errors are dropped without any message.
     */
    @Override
    public void onResult(String result, boolean error) {
        if (!error) {
            if (step.compareTo(STEP_QR) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        // A missing or empty qr field leaves the share and save buttons hidden.
                        String qrString = object.has("qr") ? object.getString("qr") : "";
                        if (!qrString.equals("")) {
                            // Drops any data-URI prefix: "data:image/png;base64,iVBOR" keeps
                            // "iVBOR". With no comma, indexOf gives -1, so the whole string is
                            // kept.
                            qrString = qrString.substring(qrString.indexOf(",") + 1);
                            byte[] decodedString = Base64.decode(qrString, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            qrImage.setImageBitmap(decodedByte);
                            // Share and save become usable only once a QR bitmap is shown.
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppUtils.showMessage(requireContext(), object.getString("message"));
                    }

                } catch (Exception e) {
                    // JSON errors here, including a missing status field, are only logged.
                    e.printStackTrace();
                }
            } else if (step.compareTo(STEP_SUPPORT) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String support_contact = object.getString("customer_support");
                    // Several numbers may be comma-separated, and only the first is shown: "1800
                    // 11, 1800 22" becomes "1800 11".
                    if (support_contact.contains(",")) {
                        String[] contact_list = support_contact.split(",");
                        support_contact = contact_list[0].trim();
                    }
                    customerCareText.setText(support_contact);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The text "null" is treated the same as an empty VPA.
                if (vpa.equals("") || vpa.equals("null")) {
                    noVpa = true;
                    hasVpa = false;
                } else {
                    noVpa = false;
                    hasVpa = true;
                }

                // This runs even when the support JSON failed to parse, so the loading chain still
                // continues.
                fetchCustomerSupport();
            }
        }
    }

    /**
     * Requests ApiUrls.TOKEN with empty parameters and request code 4, with this fragment as the
     * listener.
     */
    public final void fetchCustomerSupport() {
        HashMap<String, String> details = new HashMap<>();
        new EcommerceResponseHandler(requireContext(), requireActivity(), ApiUrls.TOKEN, details, this, true, 4).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashfree_q_r, container, false);

        qrImage = view.findViewById(R.id.ivQR);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        companyNameText = view.findViewById(R.id.tvCompanyName);
        customerCareText = view.findViewById(R.id.tvCustomerCare);
        detailsLayout = view.findViewById(R.id.detailsLayout);
        shareButton = view.findViewById(R.id.btnShare);
        saveButton = view.findViewById(R.id.btnSave);

        // AppUtils.currentUser must already be set when this view is created.
        companyNameText.setText(AppUtils.currentUser.getBusiness_name());

        // Stays hidden until onResult shows a QR bitmap.
        buttonLayout.setVisibility(View.GONE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAction = 1;
                checkPermissionAndSave();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAction = 2;
                checkPermissionAndSave();
            }
        });
        ViewUtils.applyClickEffect(shareButton, saveButton);

        // Starts the loading chain; step is set first so the reply is read as support details.
        step = STEP_SUPPORT;
        new ApiCall(requireContext(), requireActivity(), ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), this, true).send();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, for WRITE_EXTERNAL_STORAGE, decides; the shareAction set by
        // the tapped button still applies to the save that follows.
        switch (requestCode) {
            case 1234:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

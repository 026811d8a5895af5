/*
 * Collects document images for one beneficiary and uploads them in one multipart request. Each
 * choose button records which of four slots is being filled, then pickFile opens the gallery,
 * asking for the read permission first if needed. onActivityResult writes the chosen image's
 * display name and URI string into that slot's two text views. Those URI text views are the only
 * record of the choice, and UploadRequest later parses them back into URIs. The PAN/Aadhaar radio
 * group decides which section is visible, which files onUploadClick requires and which images are
 * sent, while the passbook is needed in both modes.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.MultipartRequest;
import app.core.ResultCodes;
import app.core.SessionHelper;
import app.core.ViewUtils;


import com.fennotro.shreerecharge.R;

import java.util.Objects;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;


public class TeldevikAEPSUploadDocuments extends AppCompatActivity {

    public RadioButton panRadio, aadhaarRadio;
    public RelativeLayout panLayout;
    public Button panChooseButton, aadhaarFrontChooseButton, aadhaarBackButton, passbookButton, uploadButton;
    public LinearLayout aadhaarLayout;
    /**
     * Filled from the "bene_id" extra in onCreate; stays "" when the extra is absent, and that
     * value is what UploadRequest sends.
     */
    public String beneId = "";
    public RadioGroup radioGroup;
    /**
     * Stays -1 until a choose button is tapped; onActivityResult writes nothing for a slot value
     * outside 0 to 3.
     */
    public int fileSlot = -1; // 0 = PAN, 1 = Aadhaar Front, 2 = Aadhaar Back, 3 = Passbook
    /**
     * Each slot has a display-name view for the user and a URI view whose text UploadRequest reads
     * back; onUploadClick treats an empty URI text as a file not yet picked.
     */
    public TextView panFileNameText, panUriText, aadhaarFrontFileNameText, aadhaarFrontUriText, aadhaarBackFileNameText, aadhaarBackUriText, passbookFileNameText, passbookUriText;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one pickFile and onRequestPermissionsResult use for the gallery
        // picker. A cancelled pick or a missing intent leaves every slot as it was.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            final Uri uri = data.getData();
            // Any failure here, a null cursor included, lands in the catch, which prints the trace
            // and leaves the slot's text views unchanged.
            try (Cursor returnCursor = getContentResolver().query(uri, null, null, null, null)) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // moveToFirst positions the cursor so getString reads the first row's
                // DISPLAY_NAME.
                returnCursor.moveToFirst();
                // fileSlot routes the result. For example, after onAadhaarBackFileClick sets slot
                // 2, the name goes to aadhaarBackFileNameText and the URI string to
                // aadhaarBackUriText.
                if (fileSlot == 0) {
                    panFileNameText.setText(returnCursor.getString(nameIndex));
                    panUriText.setText(uri.toString());
                } else if (fileSlot == 1) {
                    aadhaarFrontFileNameText.setText(returnCursor.getString(nameIndex));
                    aadhaarFrontUriText.setText(uri.toString());
                } else if (fileSlot == 2) {
                    aadhaarBackFileNameText.setText(returnCursor.getString(nameIndex));
                    aadhaarBackUriText.setText(uri.toString());
                } else if (fileSlot == 3) {
                    passbookFileNameText.setText(returnCursor.getString(nameIndex));
                    passbookUriText.setText(uri.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 7844 must match the code pickFile passes to requestPermissions; results for other
        // requests are ignored here.
        if (requestCode != 7844) {
            return;
        }
        // An empty grantResults array, as when the request is interrupted, is handled as a denial
        // and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickIntent, 100);
        } else {
            Integer toastType = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
        }
    }

    /**
     * Opens the image picker at once when the read permission is held. Otherwise it requests the
     * permission, and onRequestPermissionsResult opens the picker once the permission is granted.
     * fileSlot must therefore be set before this call and stay set through that round trip.
     */
    public final void pickFile() {
        // Request permission according the android version
        String requestPermission = "";
        // From API 33 (TIRAMISU) on, image reads need READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            requestPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (ContextCompat.checkSelfPermission(this, requestPermission) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 100);
        } else {
            if (shouldShowRequestPermissionRationale(requestPermission)) {
                ActivityCompat.requestPermissions(this, new String[]{requestPermission}, 7844);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{requestPermission}, 7844);
            }
        }
    }

    /**
     * Each choose handler sets the slot before calling pickFile, because onActivityResult reads
     * fileSlot only when the picker returns.
     */
    public void onPANFileClick(View v) {
        fileSlot = 0;
        pickFile();
    }

    public void onAadhaarFrontFileClick(View v) {
        fileSlot = 1;
        pickFile();
    }

    public void onAadhaarBackFileClick(View v) {
        fileSlot = 2;
        pickFile();
    }

    public void onPassbookFileClick(View v) {
        fileSlot = 3;
        pickFile();
    }

    /**
     * Checks run in order and stop at the first missing file, so only one warning shows. For
     * example, with PAN selected and both the PAN and passbook files empty, only the PAN message
     * appears. When every check passes, building the holder shows the progress dialog. That one
     * holder goes to the request and to both listeners, so either outcome can close the dialog.
     */
    public void onUploadClick(View v) {
        Boolean isValid = true;
        if (panRadio.isChecked() && InputUtils.textEquals(panUriText, "")) {
            isValid = false;
            Integer toastType = ResultCodes.WARNING;
            AppUtils.showToast(this, getResources().getString(R.string.please_upload_pan_card));
        } else if (aadhaarRadio.isChecked() && InputUtils.textEquals(aadhaarFrontUriText, "")) {
            isValid = false;
            Integer toastType = ResultCodes.WARNING;
            AppUtils.showToast(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
        } else if (aadhaarRadio.isChecked() && InputUtils.textEquals(aadhaarBackUriText, "")) {
            isValid = false;
            Integer toastType = ResultCodes.WARNING;
            AppUtils.showToast(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
        } else if (InputUtils.textEquals(passbookUriText, "")) {
            isValid = false;
            Integer toastType = ResultCodes.WARNING;
            AppUtils.showToast(this, getResources().getString(R.string.please_upload_passbook));
        }

        if (isValid) {
            ProgressDialogHolder progressDialogHolder = new ProgressDialogHolder();
            MultipartRequest multipartRequest = new UploadRequest(progressDialogHolder, ApiUrls.TELDEVIK_UPLOAD, new UploadResponseListener(progressDialogHolder), new UploadErrorListener(progressDialogHolder));
            RequestQueue requestQueue = SessionHelper.getInstance(getApplicationContext()).getRequestQueue();
            // Volley's DefaultRetryPolicy takes a 60000 ms timeout and 0 retries, so an upload
            // that times out is not sent again.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(multipartRequest);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsupload_documents);

        // Enable Back Navigation
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.upload_documents);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        panRadio = findViewById(R.id.rbPAN);
        aadhaarRadio = findViewById(R.id.rbAadhaar);
        panLayout = findViewById(R.id.pan_layout);
        panFileNameText = findViewById(R.id.tvPanFileName);
        panUriText = findViewById(R.id.tvUriPanFileName);
        panChooseButton = findViewById(R.id.btnPanChooseFile);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        aadhaarFrontFileNameText = findViewById(R.id.tvAadhaarFrontFileName);
        aadhaarFrontUriText = findViewById(R.id.tvUriAadhaarFrontFileName);
        aadhaarFrontChooseButton = findViewById(R.id.btnAadhaarFrontChooseFile);
        aadhaarBackFileNameText = findViewById(R.id.tvAadhaarBackFileName);
        aadhaarBackUriText = findViewById(R.id.tvUriAadhaarBackFileName);
        aadhaarBackButton = findViewById(R.id.btnAadhaarBackChooseFile);
        passbookFileNameText = findViewById(R.id.tvPassbookFileName);
        passbookUriText = findViewById(R.id.tvUriPassbookFileName);
        passbookButton = findViewById(R.id.btnPassbookChooseFile);
        uploadButton = findViewById(R.id.btnUpload);
        radioGroup = findViewById(R.id.radioGroup);

        // The Aadhaar section starts hidden, so the PAN section shows until the radio listener
        // switches them.
        aadhaarLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("bene_id")) {
            beneId = intent.getStringExtra("bene_id");
        }

        // Any checked id other than rbPAN is treated as Aadhaar mode.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbPAN) {
                panLayout.setVisibility(View.VISIBLE);
                aadhaarLayout.setVisibility(View.GONE);
            } else {
                panLayout.setVisibility(View.GONE);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        // Apply styles
        ViewUtils.applyClickEffect(panChooseButton, aadhaarFrontChooseButton, aadhaarBackButton, passbookButton, uploadButton);
    }

    /**
     * Shows a blocking progress dialog as soon as it is built. It also carries the activity
     * reference from which UploadRequest and both listeners read view state and fields.
     * onUploadClick creates one per upload attempt.
     */
    public final class ProgressDialogHolder {
        // Outer activity, read by the upload request and its listeners
        public final TeldevikAEPSUploadDocuments activity;
        public Dialog dialog;

        public ProgressDialogHolder() {
            this.activity = TeldevikAEPSUploadDocuments.this;
            if (dialog == null) {
                dialog = new Dialog(TeldevikAEPSUploadDocuments.this);
                dialog.setContentView(R.layout.progress_dialog);
                // Not cancelable, so the user cannot close it; only dismissDialog does.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Does nothing if the dialog is missing or already hidden, so a second call is harmless.
         * Exceptions from dismiss are only printed.
         */
        public static void dismissDialog(ProgressDialogHolder dialogHolder) {
            if (dialogHolder.dialog != null && dialogHolder.dialog.isShowing()) {
                try {
                    dialogHolder.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Runs a full-screen QR camera scanner that reads a retailer's details, encoded as JSON, and hands
 * them back to the screen that opened it. onCreate builds a RetailerQRScannerView limited to QR
 * codes, onResume and onPause start and stop its camera, and each decoded code arrives in
 * handleResult. A code for another retailer is returned with RESULT_OK and the activity finishes.
 * The user's own code or unreadable text shows a toast and resumes the preview, so scanning
 * continues. ViewFinderOverlay is the framing overlay that the custom view installs.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;

import app.core.AppUtils;
import app.core.ResultCodes;

import com.google.zxing.BarcodeFormat;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.zxing.Result;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class RetailerQRScanner extends androidx.appcompat.app.AppCompatActivity implements ZXingScannerView.ResultHandler {

    public RetailerQRScannerView scannerView;

    @Override
    public final void handleResult(Result rawResult) {
        String text = rawResult.getText();
        try {
            // Text that is not JSON, or JSON missing any of the six keys read below, throws
            // JSONException and lands in the catch block.
            JSONObject jsonObject = new JSONObject(text);
            String retailerID = jsonObject.getString("retailer_id");
            String retailerName = jsonObject.getString("retailer_name");
            String displayID = jsonObject.getString("display_id");
            String businessName = jsonObject.getString("business_name");
            String profileImage = jsonObject.getString("profile_image");
            String mobileNumber = jsonObject.getString("mobile_number");

            // Comparing with the signed-in user's mobile number keeps a retailer from returning
            // their own details.
            if (mobileNumber.equals(AppUtils.currentUser.getMobile())) {
                Integer errorCode = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.please_scan_another_qr_code));
                // Own QR code scanned: hand results back to this activity and resume the preview
                scannerView.resumeCameraPreview(this);
            } else {
                Intent intent = new Intent(this, RTToRTTransfer.class);
                intent.putExtra("RetailerID", retailerID);
                intent.putExtra("RetailerName", retailerName);
                intent.putExtra("DisplayID", displayID);
                intent.putExtra("BusinessName", businessName);
                intent.putExtra("ProfileImage", profileImage);
                intent.putExtra("MobileNumber", mobileNumber);
                // The extras travel back as result data; the intent's target class is not started
                // from here.
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.please_scan_another_qr_code));
            // Resuming is needed because the scanner stops delivering results after each one until
            // it is told to continue.
            scannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrscanner);

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scannerView = new RetailerQRScannerView(this);
        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        // Only QR codes are decoded; other barcode formats in view are ignored.
        formats.add(BarcodeFormat.QR_CODE);
        if (scannerView != null) {
            scannerView.setFormats(formats);
        }
        contentFrame.addView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, so results reach this activity before the
        // camera starts.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    public static final class ViewFinderOverlay extends ViewFinderView {

        public final Paint textPaint;

        public ViewFinderOverlay(Context context) {
            super(context);
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            // Converts 40 sp to pixels for the current screen; for example, 40 sp is 80 px at a
            // scaled density of 2.
            float textPixelSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    40,
                    getResources().getDisplayMetrics()
            );
            textPaint.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect framingRect = getFramingRect();
            float textWidth = textPaint.getTextSize();
            float textX;
            float textY;
            // With a framing rect, the text sits under the rect's left edge, offset down by the
            // text size plus 10 px; a bottom of 800 and a size of 80 give y = 890. Without a rect,
            // a fixed y of 10 near the top is used.
            if (framingRect != null) {
                textX = framingRect.left;
                textY = framingRect.bottom + textWidth + 10;
            } else {
                textX = canvas.getHeight() - textWidth - 10;
                textY = 10;
            }
            String text = "";
            canvas.drawText(
                    text,
                    textX,
                    textY,
                    textPaint
            );
        }
    }
}

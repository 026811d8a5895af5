/*
 * Lets a retailer choose another retailer to pay, either by a typed mobile number or by scanning a
 * QR code. The typed route checks the number and sends it encrypted to FIND_RETAILER, and the
 * handler reports the match back through onSelected. The scan route checks camera permission, then
 * starts RetailerQRScanner and reads the retailer details from its result. Both routes end in
 * startPaymentActivity, and a payment screen that returns RESULT_OK closes this screen too.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.EcommerceResponseHandler;
import app.core.ApiUrls;
import app.core.ResultCodes;
import app.core.SelectionListener;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.RetailerQRView;


import java.util.HashMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.util.InputUtils;

public class RTToRTTransfer extends AppCompatActivity implements SelectionListener {

    public TextInputEditText txtMobileNumber;
    public Button btnProceed;
    public ImageView ivScanQR;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnProceed = findViewById(R.id.btnProceed);
        ivScanQR = findViewById(R.id.ivScanQR);
        LinearLayout myQRLayout = findViewById(R.id.myQRLayout);
        ViewUtils.applyClickEffect(btnProceed, ivScanQR, myQRLayout);
    }

    /**
     * Three checks run in order: empty, not exactly 10 characters or failing isValidMobile, and
     * equal to the current user's own mobile. Only passing all three sets flag and sends the
     * lookup; for example, entering the user's own number shows the another-number error.
     */
    public void onProceedClick(View view) {
        Boolean flag = false;
        if (InputUtils.textEquals(txtMobileNumber, "")) {
            flag = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (InputUtils.getTextLength(txtMobileNumber) != 10 || !InputUtils.isValidMobile(txtMobileNumber)) {
            flag = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else {
            if (!AppUtils.currentUser.getMobile().equals(txtMobileNumber.getText().toString().trim())) {
                flag = true;
            } else {
                flag = false;
                txtMobileNumber.setError(getResources().getString(R.string.please_enter_another_mobile_number));
                txtMobileNumber.requestFocus();
            }
        }
        if (flag) {
            HashMap<String, String> map = new HashMap<>();
            map.put("retailer_mobile_number", AppUtils.encrypt(txtMobileNumber.getText().toString().trim()));
            // This activity is both the context and the SelectionListener, so a retailer that is
            // found arrives in onSelected.
            EcommerceResponseHandler responseHandler = new EcommerceResponseHandler(this, this, ApiUrls.FIND_RETAILER, map, this, true,  1);
            responseHandler.execute();
        }
    }

    public void onMyQRClick(View view) {
        startActivity(new Intent(this, RetailerQRView.class));
    }

    public void onScanQRClick(View view) {

        // Without camera permission, a request goes out under code 6874, and once it is granted
        // the scanner is started from onRequestPermissionsResult. With permission, the scanner
        // starts at once under 6666.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                ActivityCompat.requestPermissions(RTToRTTransfer.this, new String[]{Manifest.permission.CAMERA}, 6874);
            else {
                ActivityCompat.requestPermissions(RTToRTTransfer.this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            Intent intent = new Intent(this, RetailerQRScanner.class);
            startActivityForResult(intent, 6666);
        }
    }

    @Override
    public final void onSelected(String retailerId, String retailerName, String displayId, String businessName, String profileImage) {
        // The mobile number is taken from the input field because the selection callback carries
        // no number.
        String txtMobile = InputUtils.getInputValue(txtMobileNumber);
        startPaymentActivity(retailerId, retailerName, displayId, businessName, profileImage, txtMobile);
    }

    /**
     * Passes the six extras that RTToRTTransferPayment checks for; it fills its header only when
     * all six keys are present.
     */
    public final void startPaymentActivity(String retailerId, String retailerName, String displayId, String businessName, String profileImage, String RetailerMobile) {
        Intent intent = new Intent(this, RTToRTTransferPayment.class);
        intent.putExtra("RetailerID", retailerId);
        intent.putExtra("RetailerName", retailerName);
        intent.putExtra("DisplayID", displayId);
        intent.putExtra("BusinessName", businessName);
        intent.putExtra("ProfileImage", profileImage);
        intent.putExtra("MobileNumber", RetailerMobile);
        startActivityForResult(intent, 9874);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A completed payment closes this screen as well. Any other result from the payment screen
        // leaves it open for another try.
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 6666 && resultCode == RESULT_OK && intent != null) {
            String retailerId = intent.getStringExtra("RetailerID");
            String retailerName = intent.getStringExtra("RetailerName");
            String displayId = intent.getStringExtra("DisplayID");
            String businessName = intent.getStringExtra("BusinessName");
            String profileImage = intent.getStringExtra("ProfileImage");
            String RetailerMobile = intent.getStringExtra("MobileNumber");
            startPaymentActivity(retailerId, retailerName, displayId, businessName, profileImage, RetailerMobile);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 6874){
            // An empty grantResults, as when the dialog is cancelled, counts as denied and only
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, RetailerQRScanner.class);
                startActivityForResult(intent, 6666);
            } else {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }
}

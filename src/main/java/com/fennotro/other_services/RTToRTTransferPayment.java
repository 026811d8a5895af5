/*
 * Collects an amount and a remark for paying the chosen retailer, then submits the transfer.
 * onCreate fills the header from the intent extras, loads the profile photo on a background task
 * and starts a wallet balance request; onMessage writes any message it receives into
 * tvWalletBalance. onTransferClick checks the amount against that shown balance and checks the
 * remark. It then either sends at once or first opens EnterPIN, depending on a stored preference,
 * and the PIN result returns through onActivityResult. onResult shows the server message and, on
 * status "1", returns RESULT_OK so that the calling screen closes as well.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.MessageListener;
import app.core.ResultCodes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;


import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.AppConstants;
import app.request.WalletBalanceRequest;
import app.util.InputUtils;

public class RTToRTTransferPayment extends AppCompatActivity implements MessageListener, ApiResponseListener {

    /**
     * Set only when the extras check in onCreate passes; otherwise it stays null and sendTransfer
     * encrypts that.
     */
    public String RetailerId;
    public ImageView ivPhoto;
    public TextView tvBusinessName, tvDisplayID, tvRetailerName, tvMobileNumber, tvWalletBalance;
    public TextInputEditText txtAmount, txtRemark;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer_payment);
        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ivPhoto = findViewById(R.id.ivPhoto);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        tvDisplayID = findViewById(R.id.tvDisplayID);
        tvRetailerName = findViewById(R.id.tvRetailerName);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        txtAmount = findViewById(R.id.txtAmount);
        txtRemark = findViewById(R.id.txtRemark);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        // All six keys must be present. Otherwise the header stays blank and no photo is fetched,
        // though the balance request below still runs.
        if (intent.hasExtra("RetailerID") && intent.hasExtra("RetailerName") && intent.hasExtra("DisplayID") && intent.hasExtra("BusinessName") && intent.hasExtra("ProfileImage") && intent.hasExtra("MobileNumber")) {

            RetailerId = intent.getStringExtra("RetailerID");
            tvBusinessName.setText(intent.getStringExtra("BusinessName"));
            tvDisplayID.setText(intent.getStringExtra("DisplayID"));
            tvBusinessName.setText(intent.getStringExtra("BusinessName"));
            tvMobileNumber.setText(intent.getStringExtra("MobileNumber"));
            tvRetailerName.setText(intent.getStringExtra("RetailerName"));

            String profileImage = intent.getStringExtra("ProfileImage");
            ProfileImageTask profileImageTask = new ProfileImageTask();
            // The photo path from the extra is appended to PHOTO_BASE_URL.
            profileImageTask.execute(AppConstants.PHOTO_BASE_URL + profileImage);
        }

        WalletBalanceRequest walletBalanceRequest = new WalletBalanceRequest(this, this, this, false, 4);
        walletBalanceRequest.send();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK reply with Status true sends the transfer; a cancelled or failed PIN
        // entry does nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && intent != null) {
            boolean isSuccess = InputUtils.getBooleanExtra(intent,"Status" , false);
            if (isSuccess) {
                sendTransfer();
            }
        }

    }

    public final void sendTransfer() {
        HashMap<String, String> params = new HashMap<>();
        // The retailer id and the trimmed remark are encrypted here, while InputUtils.putText adds
        // the amount.
        params.put("retailer_id", AppUtils.encrypt(RetailerId));
        InputUtils.putText(txtAmount, params, "amount");
        params.put("remark", AppUtils.encrypt(txtRemark.getText().toString().trim()));

        ApiCall apiCall = new ApiCall(this, this, ApiUrls.RETAILER_TRANSFER, params, this, true);
        apiCall.send();
    }

    /**
     * Plain AsyncTask: doInBackground runs on a worker thread and onPostExecute runs on the UI
     * thread.
     */
    public final class ProfileImageTask extends AsyncTask {

        @Override
        public final Bitmap doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap image = null;
            try {
                // The URL stream passes through the Firebase Performance wrapper, and
                // try-with-resources closes it. Any failure, such as a malformed URL or a network
                // error, leaves image null.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    image = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object obj) {
            Bitmap image = (Bitmap) obj;
            super.onPostExecute(image);
            // A null bitmap clears the image view.
            ivPhoto.setImageBitmap(image);
        }
    }

    @Override
    public final void onMessage(String message) {
        tvWalletBalance.setText(message);
    }

    public void onTransferClick(View view) {
        // The balance is read back from the text view, so it is whatever onMessage last wrote
        // there.
        String amountString = txtAmount.getText().toString().trim(), walletBalanceString = tvWalletBalance.getText().toString().trim();
        BigDecimal amount, balance;
        try{
            // Text that does not parse counts as zero. An empty or non-numeric amount fails the
            // first check, and a non-numeric balance makes every positive amount fail the balance
            // check.
            amount = new BigDecimal(amountString);
        }catch (Exception e){
            amount = BigDecimal.ZERO;
        }

        try{
            balance = new BigDecimal(walletBalanceString);
        }catch (Exception e){
            balance = BigDecimal.ZERO;
        }

        Boolean flag;
        if (amount.compareTo(BigDecimal.ZERO)<=0) {
            flag = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if(amount.compareTo(balance) == 1){
            flag = false;
            Integer toastType = ResultCodes.WARNING;
            AppUtils.showToast(this, getResources().getString(R.string.low_wallet_balance));
        } else {
            if (!InputUtils.textEquals(txtRemark, "")) {
                flag = true;
            } else {
                flag = false;
                txtRemark.setError(getResources().getString(R.string.please_enter_remark));
                txtRemark.requestFocus();
            }
        }

        if (flag) {
            Boolean IFTPIN = false;
            // PIN entry is required only when this preference holds true; a missing key counts as
            // false.
            SharedPreferences sharedPreferences = getSharedPreferences("ift_pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("ift_pin")) {
                IFTPIN = sharedPreferences.getBoolean("ift_pin", false);
            }
            if (IFTPIN) {
                // Request code 9874 sends the PIN result to onActivityResult above.
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "IFT");
                startActivityForResult(intent, 9874);
            } else {
                sendTransfer();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // An error response shows nothing and leaves the screen open.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                Integer toastType = ResultCodes.SUCCESS;
                // The server message is shown for every parsed response, whether the transfer
                // succeeded or not.
                AppUtils.showToast(this, message);
                // Status "1" is the only outcome that closes this screen, and RESULT_OK here makes
                // RTToRTTransfer finish too.
                if (status.equals("1")) {
                    Intent resultIntent = new Intent(RTToRTTransferPayment.this, RTToRTTransfer.class);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows a collect-pay request screen with the amount, UPI ID, app name and app image taken from
 * the launching intent, and closes itself when a five-minute countdown runs out. The countdown is
 * started before the extras are read, so the timer runs even when the extras are missing and the
 * screen keeps its layout defaults.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiUrls;
import app.core.AppUtils;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.shreerecharge.R;

public class PaymentCountdown extends AppCompatActivity {

    public CountdownView countdownView;
    public TextView amountText, upiIdText, appNameText;
    public ImageView appImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_countdown);
        getSupportActionBar().setTitle(R.string.collect_pay_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        countdownView = findViewById(R.id.countdownView);
        amountText = findViewById(R.id.tvAmount);
        upiIdText = findViewById(R.id.tvUPIID);
        appImage = findViewById(R.id.ivApp);
        appNameText = findViewById(R.id.tvApp);

        // CountdownView.start takes milliseconds: 5 * 60 * 1000 = 300000 ms, which is five
        // minutes.
        countdownView.start(5 * 60 * 1000);

        Intent intent = getIntent();
        // All four extras must be present; if any one is missing, none of the texts or the image
        // are filled in.
        if (intent.hasExtra("Amount") && intent.hasExtra("app") && intent.hasExtra("img") && intent.hasExtra("UPIID")) {
            amountText.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("Amount"));
            upiIdText.setText(intent.getStringExtra("UPIID"));
            appNameText.setText(intent.getStringExtra("app"));
            // The image name is looked up under the server's QR image folder.
            AppUtils.loadImage(this, appImage, ApiUrls.qrImageUrl + intent.getStringExtra("img"));
        }

        // finish() closes the screen when the timer reaches zero, so the request cannot stay open
        // past its window.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView view) {
                finish();
            }
        });
    }

    /**
     * The up arrow is routed to the back action, so up and back both close this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Confirms a verified mobile number during sign-up and forwards the mobile number and refer code
 * it received to CustomerEmailVerification when Next is tapped, closing itself.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

public class MobileNumberVerified extends AppCompatActivity {

    public String mobileNumber = "", referCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verified);

        ViewUtils.applyClickEffect((Button) findViewById(R.id.btnNext));

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, both stay empty strings and are
        // forwarded as such.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }
    }

    public void onNextClick(View view) {
        Intent intent = new Intent(MobileNumberVerified.this, CustomerEmailVerification.class);
        intent.putExtra("MobileNumber", mobileNumber);
        intent.putExtra("ReferCode", referCode);
        startActivity(intent);
        // Finishing keeps this screen out of the back stack.
        finish();
    }
}

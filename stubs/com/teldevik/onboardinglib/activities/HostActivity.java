// Stand-in for the Teldevik onboarding library's HostActivity (library not served).
package com.teldevik.onboardinglib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the onboarding extras (mobile, firm, email, lat, lng, pId, mCode, pApiKey) and answers at
 * once the way the library reports a result: RESULT_OK with "status", "response" and "message".
 * No provider is reached here, so the onboarding is reported as not completed.
 */
public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("status", false);
        result.putExtra("response", 0);
        result.putExtra("message", "Onboarding could not be completed for " + getIntent().getStringExtra("mobile"));
        setResult(RESULT_OK, result);
        finish();
    }
}

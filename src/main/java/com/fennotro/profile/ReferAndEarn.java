/*
 * Loads the user's referral data with one parameterless API call and renders the code, the
 * cashback and minimum-amount texts, a flat-or-percent rule and the referral limit. The invite
 * area shows only while the referral count is below the maximum. Refer Now builds a short dynamic
 * link that carries the code as the referrer query value. It hands the async result, along with a
 * blocking progress dialog, to ReferAndEarnLinkCallback.
 */
package com.fennotro.profile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.OrderStatusCodes;
import app.core.ResultCodes;
import app.profile.listeners.ReferAndEarnLinkCallback;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppConstants;

public class ReferAndEarn extends AppCompatActivity implements ApiResponseListener {

    public TextView tvMessage, tvMessage1, tvMessage2, tvMessage3, tvReferCode, tvReferMessage;
    public String refer_message = "", refer_image = "";
    public LinearLayout invite_layout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvMessage = findViewById(R.id.tvMessage);
        tvMessage1 = findViewById(R.id.tvMessage1);
        tvMessage2 = findViewById(R.id.tvMessage2);
        tvMessage3 = findViewById(R.id.tvMessage3);
        tvReferCode = findViewById(R.id.tvReferCode);
        tvReferMessage = findViewById(R.id.tvReferMessage);
        invite_layout = findViewById(R.id.invite_layout);

        tvMessage1.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // Sends an empty parameter map; the reply arrives in onResult, which this activity
        // implements.
        new ApiCall(this, this, ApiUrls.referAndEarn, new HashMap<>(), this, true).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Expects refer_code, refer_count and a conditions object with max_refer, minimum_amount,
     * refer_message, refer_image and cashback_amount as strings; is_flat_percent is optional. A
     * missing key throws into the outer catch, leaving the views filled only up to that point.
     * Network errors are ignored.
     */
    @Override
    public final void onResult(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String refer_code = jsonObject.getString("refer_code");
                if (refer_code.equals("")) {
                    Integer messageType = ResultCodes.WARNING;
                    AppUtils.showMessage(ReferAndEarn.this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    // finish() does not return from this method, so the rest of the views are
                    // still filled before the activity closes.
                    finish();
                } else {
                    tvReferCode.setText(refer_code);
                }

                JSONObject conditions = jsonObject.getJSONObject("conditions");

                String max_refer = conditions.getString("max_refer");
                String minimum_amount = conditions.getString("minimum_amount");
                String refer_msg = conditions.getString("refer_message");
                String image = conditions.getString("refer_image");
                String cashback_amount = conditions.getString("cashback_amount");
                // Without is_flat_percent, the flag defaults to COMPLETED's string, which selects
                // the flat-amount wording below.
                String is_flat_percent = OrderStatusCodes.COMPLETED.toString();

                if (conditions.has("is_flat_percent")) {
                    is_flat_percent = conditions.getString("is_flat_percent");
                }

                refer_message = refer_msg;
                refer_image = image;

                BigDecimal cashback_amt, min_amt;

                // Non-numeric amounts become zero instead of aborting; stripTrailingZeros with
                // toPlainString turns "50.00" into "50" and "12.50" into "12.5".
                try {
                    cashback_amt = new BigDecimal(cashback_amount);
                } catch (Exception e) {
                    cashback_amt = BigDecimal.ZERO;
                }

                cashback_amt = cashback_amt.stripTrailingZeros();

                try {
                    min_amt = new BigDecimal(minimum_amount);
                } catch (Exception e) {
                    min_amt = BigDecimal.ZERO;
                }

                min_amt = min_amt.stripTrailingZeros();

                String rupee = getResources().getString(R.string.rupee) + " " + cashback_amt.toPlainString();
                tvMessage.setText(getResources().getString(R.string.refer_msg_1, rupee));
                tvMessage2.setText(getResources().getString(R.string.refer_msg_3, min_amt.toPlainString()));

                // A flag matching COMPLETED gives refer_msg_4 with the plain amount; any other
                // value gives refer_msg_7 with "%" appended, for example "5%".
                if (is_flat_percent.equals(OrderStatusCodes.COMPLETED.toString())) {
                    tvMessage3.setText(getResources().getString(R.string.refer_msg_4, cashback_amt.toPlainString()));
                } else {
                    tvMessage3.setText(getResources().getString(R.string.refer_msg_7, cashback_amt.toPlainString() + "%"));
                }

                String refer_count = jsonObject.getString("refer_count");

                int total_refer = 0;

                // An unparseable max_refer or refer_count becomes 0; with max 10 and count 3 the
                // invite area shows, while count 10 or max 0 hides it.
                try {
                    total_refer = Integer.parseInt(max_refer);
                } catch (Exception e) {
                    total_refer = 0;
                }

                int count = 0;
                try {
                    count = Integer.parseInt(refer_count);
                } catch (Exception e) {
                    count = 0;
                }

                if (count < total_refer) {
                    invite_layout.setVisibility(View.VISIBLE);
                } else {
                    invite_layout.setVisibility(View.GONE);
                }

                // Shows max_refer as received rather than the parsed number, so a non-numeric
                // value appears as sent.
                tvReferMessage.setText(getResources().getString(R.string.refer_msg_5) + " " + max_refer + " " + getResources().getString(R.string.refer_msg_6));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onReferNowClick(View v) {
        Dialog progress = new Dialog(this);
        progress.setContentView(R.layout.progress_dialog);
        // Back cannot dismiss the progress dialog; it is passed with the activity to the
        // completion callback.
        progress.setCancelable(false);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.show();

        String link = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + tvReferCode.getText().toString().trim();

        DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix(AppConstants.LINK_DOMAIN_PREFIX);

        // The package name and minimum version 5 are read straight back from the Bundle to build
        // the Android parameters, which name the app, and its lowest version, that should handle
        // the link.
        Bundle trackParams = new Bundle();
        trackParams.putString("apn", "com.fennotro.shreerecharge");
        trackParams.putInt("amv", 5);
        dynamicLinkBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(trackParams.getString("apn")).setMinimumVersion(trackParams.getInt("amv")).build());

        dynamicLinkBuilder.buildShortDynamicLink().addOnCompleteListener(ReferAndEarn.this, new ReferAndEarnLinkCallback(ReferAndEarn.this, progress));
    }
}

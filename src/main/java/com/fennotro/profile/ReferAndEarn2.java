/*
 * Shows the current user's refer code and builds a share link for it. When the activity is created
 * it requests ApiUrls.REFER_AND_EARN, and onResult puts the code in referCodeView and keeps the
 * refer message for sharing. Tapping refer builds a short dynamic link with the code as the
 * referrer and hands the message and a progress dialog to ReferAndEarn2LinkCallback.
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
import app.core.ViewUtils;


import app.profile.listeners.ReferAndEarn2LinkCallback;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.android.gms.tasks.OnFailureListener;

public class ReferAndEarn2 extends AppCompatActivity implements ApiResponseListener {

    public TextView message1View, referCodeView;
    public LinearLayout inviteLayout;

    /**
     * Set by onResult. referMessage is what the share callback receives, and it is "" before a
     * reply has been parsed.
     */
    public String referMessage = "", referImage = "";

    /**
     * This is the same link building as in ReferAndEarn1: the code is read from referCodeView at
     * click time, and the dialog closes through the callback on success or the failure listener
     * here.
     */
    public void onReferNowClick(View view) {
        final Dialog dialog = new Dialog(ReferAndEarn2.this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        String link = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCodeView.getText().toString().trim();

        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();

        builder.setLink(Uri.parse(link));
        builder.setDomainUriPrefix(AppConstants.LINK_DOMAIN_PREFIX);

        // The bundle only holds the package name and a minimum version of 5, which are read
        // straight back into the Android parameters.
        Bundle bundle = new Bundle();
        bundle.putString("apn", "com.fennotro.shreerecharge");
        bundle.putInt("amv", 5);
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(bundle.getString("apn")).setMinimumVersion(bundle.getInt("amv")).build());

        // The listeners are bound to this activity, so the Task API drops them once it stops.
        builder.buildShortDynamicLink().addOnSuccessListener(this, new ReferAndEarn2LinkCallback(ReferAndEarn2.this, referMessage, dialog))
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only a false isError is handled. An empty refer code shows a message and finishes, yet
        // "refer_message" and "refer_image" are still read. A missing key ends parsing in the
        // catch, leaving both fields at their previous values.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String referCode = jsonObject.getString("refer_code");

                if (referCode.equals("")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(referCode);
                }

                // A reply without conditions ends in the catch after the refer code has already
                // been shown.
                JSONObject conditionsObject = jsonObject.getJSONObject("conditions");
                String message = conditionsObject.getString("refer_message");
                String image = conditionsObject.getString("refer_image");
                referMessage = message;
                referImage = image;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn2);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The views are bound before the request is sent, so onResult can always reach
        // referCodeView.
        inviteLayout = (LinearLayout) findViewById(R.id.invite_layout);
        message1View = (TextView) findViewById(R.id.tvMessage1);
        referCodeView = (TextView) findViewById(R.id.tvReferCode);

        message1View.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // Here the click effect goes on the invite layout, which has no listener set in this
        // class.
        ViewUtils.applyClickEffect(inviteLayout);

        // The request is sent with an empty parameter map, and its reply is handled by onResult.
        new ApiCall(ReferAndEarn2.this, this, ApiUrls.REFER_AND_EARN, new HashMap<>(), this, true).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up runs Back first and then the default handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

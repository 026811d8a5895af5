/*
 * Loads the refer-and-earn details from ApiUrls.REFER_AND_EARN when the activity is created and
 * fills the screen from the JSON reply. The reply sets the refer code, the minimum amount, the
 * seven level rewards and the condition text, and decides which of the invite, refer-code and
 * confirmation layouts are shown. onResult also stores the share message that onReferNowClick
 * passes to ReferAndEarn2LinkCallback with a short dynamic link that carries the refer code. A
 * ConsentRequest is sent from onAgreeClick, and also from onResult when refer_amount_freeze is
 * "1".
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
import androidx.appcompat.widget.AppCompatButton;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ConnectionListener;
import app.core.OrderStatusCodes;
import app.core.ViewUtils;


import app.profile.listeners.ReferAndEarn2LinkCallback;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;
import app.consent.ConsentRequest;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.android.gms.tasks.OnFailureListener;

public class ReferAndEarn1 extends AppCompatActivity implements ApiResponseListener, ConnectionListener {

    /**
     * Bound in onCreate before the API request is sent, so they are set by the time onResult
     * writes into them.
     */
    public TextView message1View, message2View, referCodeView, level1View, level2View, level3View, level4View, level5View, level6View, level7View, freezeAmountView, referMessageView;
    public LinearLayout inviteLayout, referCodeLayout, confirmationLayout;
    public AppCompatButton yesButton;
    /**
     * Filled from the conditions object in onResult. referMessage is read when the share link is
     * built, so it stays "" until a reply has been parsed.
     */
    public String referMessage = "", referImage = "";
    /**
     * Parsed from refer_count, or 0 when that is not an integer. It is compared with max_refer to
     * show or hide inviteLayout.
     */
    public int referCount = 0;
    /**
     * Builds a short share link with the refer code as the "referrer" query parameter. The
     * progress dialog is handed to the link callback, which dismisses it on success; a failure
     * dismisses it here.
     */
    public void onReferNowClick(View view) {
        // The dialog cannot be cancelled, so it closes only through the link callback on success
        // or the failure listener below.
        Dialog dialog = new Dialog(ReferAndEarn1.this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The refer code is taken from the view at click time, so it holds only what onResult set,
        // or the layout's starting text before that.
        String link = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCodeView.getText().toString().trim();

        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();

        builder.setLink(Uri.parse(link));
        builder.setDomainUriPrefix(AppConstants.LINK_DOMAIN_PREFIX);

        // The bundle only holds the two values that are read straight back: the package name for
        // the Android parameters and a minimum version of 5.
        Bundle bundle = new Bundle();
        bundle.putString("apn", "com.fennotro.shreerecharge");
        bundle.putInt("amv", 5);
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(bundle.getString("apn")).setMinimumVersion(bundle.getInt("amv")).build());

        // The listeners are tied to this activity, so the Task API removes them when the activity
        // stops. referMessage is handed over as it is now, so a click before onResult passes "".
        builder.buildShortDynamicLink().addOnSuccessListener(this, new ReferAndEarn2LinkCallback(ReferAndEarn1.this, referMessage, dialog))
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends the same ConsentRequest that onResult sends when refer_amount_freeze is "1", with this
     * activity as the context and as both listeners.
     */
    public void onAgreeClick(View view) {
        new ConsentRequest(ReferAndEarn1.this, this, this, 6).send();
    }

    /**
     * An error result changes nothing, so referCodeLayout and confirmationLayout stay hidden as
     * onCreate left them.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when a key is missing. The catch below then skips every later
                // step, which leaves those views unchanged.
                String referCode = jsonObject.getString("refer_code");

                // An empty code finishes the activity, but finish() does not return, so the rest
                // of the reply is still parsed and shown.
                if (referCode.equals("")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(referCode);
                }

                // All thirteen condition keys are required. One missing key ends parsing before
                // any level text is set.
                JSONObject conditionsObject = jsonObject.getJSONObject("conditions");
                String maxRefer = conditionsObject.getString("max_refer");
                String minAmount = conditionsObject.getString("minimum_amount");
                String message = conditionsObject.getString("refer_message");
                String image = conditionsObject.getString("refer_image");
                String level1 = conditionsObject.getString("level_1");
                String level2 = conditionsObject.getString("level_2");
                String level3 = conditionsObject.getString("level_3");
                String level4 = conditionsObject.getString("level_4");
                String level5 = conditionsObject.getString("level_5");
                String level6 = conditionsObject.getString("level_6");
                String level7 = conditionsObject.getString("level_7");
                String referCondition = conditionsObject.getString("refer_condition");
                String isFlatPercent = conditionsObject.getString("is_flat_percent");
                referMessage = message;
                referImage = image;

                // An unparseable minimum_amount falls back to 0. stripTrailingZeros with
                // toPlainString turns "500.00" into "500" and not "5E+2".
                BigDecimal minAmount1 = BigDecimal.ZERO;
                String minAmount2 = minAmount;
                try { minAmount1 = new BigDecimal(minAmount2); } catch (Exception ignore) {}
                minAmount1 = minAmount1.stripTrailingZeros();
                message2View.setText(getResources().getString(R.string.refer_msg_3, minAmount1.toPlainString()));
                // refer_condition is shown as received, with no parsing.
                freezeAmountView.setText(referCondition);
                BigDecimal level1Amount = BigDecimal.ZERO, level2Amount = BigDecimal.ZERO, level3Amount = BigDecimal.ZERO, level4Amount = BigDecimal.ZERO, level5Amount = BigDecimal.ZERO, level6Amount = BigDecimal.ZERO, level7Amount = BigDecimal.ZERO;
                // Each level is parsed in its own try, so a bad value only turns that level into 0
                // and leaves the others alone.
                try { level1Amount = new BigDecimal(level1); } catch (Exception ignore) {}
                try { level2Amount = new BigDecimal(level2); } catch (Exception ignore) {}
                try { level3Amount = new BigDecimal(level3); } catch (Exception ignore) {}
                try { level4Amount = new BigDecimal(level4); } catch (Exception ignore) {}
                try { level5Amount = new BigDecimal(level5); } catch (Exception ignore) {}
                try { level6Amount = new BigDecimal(level6); } catch (Exception ignore) {}
                try { level7Amount = new BigDecimal(level7); } catch (Exception ignore) {}

                // Level rewards are shown either as percentages or as rupee amounts
                String level1Text = "", level2Text = "", level3Text = "", level4Text = "", level5Text = "", level6Text = "", level7Text = "";
                // When is_flat_percent equals the string form of OrderStatusCodes.PENDING, "2.50"
                // shows as "2.5%". Otherwise it shows as the rupee string, a space and "2.5".
                if (isFlatPercent.equals(OrderStatusCodes.PENDING.toString())) {
                    level1Text = level1Amount.stripTrailingZeros().toPlainString() + "%";
                    level2Text = level2Amount.stripTrailingZeros().toPlainString() + "%";
                    level3Text = level3Amount.stripTrailingZeros().toPlainString() + "%";
                    level4Text = level4Amount.stripTrailingZeros().toPlainString() + "%";
                    level5Text = level5Amount.stripTrailingZeros().toPlainString() + "%";
                    level6Text = level6Amount.stripTrailingZeros().toPlainString() + "%";
                    level7Text = level7Amount.stripTrailingZeros().toPlainString() + "%";
                } else {
                    level1Text = getResources().getString(R.string.rupee) + " " + level1Amount.stripTrailingZeros().toPlainString();
                    level2Text = getResources().getString(R.string.rupee) + " " + level2Amount.stripTrailingZeros().toPlainString();
                    level3Text = getResources().getString(R.string.rupee) + " " + level3Amount.stripTrailingZeros().toPlainString();
                    level4Text = getResources().getString(R.string.rupee) + " " + level4Amount.stripTrailingZeros().toPlainString();
                    level5Text = getResources().getString(R.string.rupee) + " " + level5Amount.stripTrailingZeros().toPlainString();
                    level6Text = getResources().getString(R.string.rupee) + " " + level6Amount.stripTrailingZeros().toPlainString();
                    level7Text = getResources().getString(R.string.rupee) + " " + level7Amount.stripTrailingZeros().toPlainString();
                }
                level1View.setText(level1Text);
                level2View.setText(level2Text);
                level3View.setText(level3Text);
                level4View.setText(level4Text);
                level5View.setText(level5Text);
                level6View.setText(level6Text);
                level7View.setText(level7Text);

                // These keys are read after the level views are filled, so if one is missing the
                // levels are already shown but the layout visibility is not set.
                String referCount = jsonObject.getString("refer_count");
                String referAmountFreeze = jsonObject.getString("refer_amount_freeze");

                // An unparseable max_refer stays 0, which hides the invite layout for any count of
                // zero or more. For example, refer_count "3" with max_refer "5" shows it, and "5"
                // with "5" hides it.
                int maxRefer1 = 0;
                try { maxRefer1 = Integer.parseInt(maxRefer); } catch (Exception ignored) {}
                try { this.referCount = Integer.parseInt(referCount); } catch (Exception e) { this.referCount = 0; }
                if (this.referCount < maxRefer1) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }

                // The raw max_refer string is shown, not the parsed number, so it appears exactly
                // as the server sent it.
                referMessageView.setText(getResources().getString(R.string.refer_msg_5) + " " + maxRefer + " " + getResources().getString(R.string.refer_msg_6));

                // "1" shows the refer code and sends the consent request at once. Any other value
                // shows the confirmation layout instead.
                if (referAmountFreeze.equals("1")) {
                    referCodeLayout.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.GONE);
                    new ConsentRequest(this, this, this, 6).send();
                } else {
                    referCodeLayout.setVisibility(View.GONE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn1);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        message1View = (TextView) findViewById(R.id.tvMessage1);
        message2View = (TextView) findViewById(R.id.tvMessage2);
        referCodeView = (TextView) findViewById(R.id.tvReferCode);
        level1View = (TextView) findViewById(R.id.tvLevel1);
        level2View = (TextView) findViewById(R.id.tvLevel2);
        level3View = (TextView) findViewById(R.id.tvLevel3);
        level4View = (TextView) findViewById(R.id.tvLevel4);
        level5View = (TextView) findViewById(R.id.tvLevel5);
        level6View = (TextView) findViewById(R.id.tvLevel6);
        level7View = (TextView) findViewById(R.id.tvLevel7);
        freezeAmountView = (TextView) findViewById(R.id.tvFreezeAmount);
        referMessageView = (TextView) findViewById(R.id.tvReferMessage);
        inviteLayout = (LinearLayout) findViewById(R.id.invite_layout);
        referCodeLayout = (LinearLayout) findViewById(R.id.referCodeLayout);
        confirmationLayout = (LinearLayout) findViewById(R.id.confirmationLayout);
        yesButton = (AppCompatButton) findViewById(R.id.btnYes);

        // Both layouts stay hidden until onResult shows exactly one of them.
        referCodeLayout.setVisibility(View.GONE);
        confirmationLayout.setVisibility(View.GONE);
        message1View.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // The request is sent with an empty parameter map, and the reply arrives in onResult.
        new ApiCall(ReferAndEarn1.this, this, ApiUrls.REFER_AND_EARN, new HashMap<>(), this, true).send();

        // Only the yes button gets the click effect.
        ViewUtils.applyClickEffect(yesButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

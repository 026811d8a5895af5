/*
 * Shows the support contact details that one server request returns, and turns them into actions:
 * tapping a number places a call, the chat number and the address open external apps, and the
 * social handlers open stored links. onCreate binds the views, wires the listeners, sets mode to
 * modeSupport and sends the SUPPORT_DETAILS request. onResult parses the reply according to mode
 * and fills the text views and link fields. Each phone tap goes through dialWithPermission with a
 * request code tied to one number view. It dials at once when CALL_PHONE is held; otherwise it
 * asks for the permission, and onRequestPermissionsResult dials the same view on grant.
 */
package com.fennotro.settings;




import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.ApiUrls;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * Receives the server reply through onResult because it registers itself as the listener of its
 * own ApiCall.
 */
public class Support extends AppCompatActivity implements ApiResponseListener {

    /**
     * Shared by the click listeners, dialWithPermission, onRequestPermissionsResult and onResult.
     * The reply writes the text and the listeners read it back, so each tap uses whatever number
     * is displayed at that moment.
     */
    public TextView customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, supportEmail, salesEmail, addressView;
    public LinearLayout firstRowLayout, secondRowLayout;
    /**
     * An empty string means no link, and each social handler then does nothing; the values stay
     * empty until onResult writes them.
     */
    public String youtubeLink = "", facebookLink = "", telegramLink = "", instagramLink = "", twitterLink = "";

    /**
     * Records which request is in flight, because onResult receives only the raw reply text; it
     * must be set before the request is sent.
     */
    public Integer mode = 0;
    /**
     * Compared with compareTo, which checks the numeric value, rather than ==, which on Integer
     * objects compares references.
     */
    public final Integer modeSupport = 1, modeSocial = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // The up arrow enabled here is handled in onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerSupport1 = findViewById(R.id.tvCustomerSupport1);
        customerSupport2 = findViewById(R.id.tvCustomerSupport2);
        salesSupport1 = findViewById(R.id.tvSalesSupport1);
        salesSupport2 = findViewById(R.id.tvSalesSupport2);
        whatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
        supportEmail = findViewById(R.id.tvSupportEmail);
        salesEmail = findViewById(R.id.tvSalesEmail);
        addressView = findViewById(R.id.tvAddress);

        firstRowLayout = findViewById(R.id.linear1);
        secondRowLayout = findViewById(R.id.linear2);

        // Only the presence of the email extra matters, not its value. When it is present both
        // rows are hidden, but their views stay bound and the reply still fills them.
        if (getIntent().hasExtra("email")) {
            firstRowLayout.setVisibility(View.GONE);
            secondRowLayout.setVisibility(View.GONE);
        }

        // Sets the paint flags to underline only, on the five views that place a call or open the
        // chat link.
        customerSupport1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        customerSupport2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupport1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupport2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        whatsAppSupport.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Each number listener passes its own request code to dialWithPermission, and that code is
        // all the later steps use to pick which view to read. The four codes must stay distinct
        // and must match the checks in dialWithPermission and onRequestPermissionsResult.
        customerSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while InputUtils.textEquals reports that the view's text equals
                // the empty string, as it does before the reply fills it.
                if (!InputUtils.textEquals(customerSupport1, ""))
                    Support.dialWithPermission(Support.this, 6479);
            }
        });

        customerSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InputUtils.textEquals(customerSupport2, ""))
                    Support.dialWithPermission(Support.this, 6578);
            }
        });

        salesSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InputUtils.textEquals(salesSupport1, ""))
                    Support.dialWithPermission(Support.this, 3678);
            }
        });

        salesSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same static method as the other listeners, called without the class prefix.
                if (!InputUtils.textEquals(salesSupport2, ""))
                    dialWithPermission(Support.this, 3154);
            }
        });

        whatsAppSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InputUtils.textEquals(whatsAppSupport, "")) {
                    // The number is appended after the literal 91 exactly as displayed, only
                    // trimmed, so a view showing ' 12345 ' yields phone=9112345. A number that
                    // already carries that prefix would get it twice.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=91" + whatsAppSupport.getText().toString().trim()));
                    // The chooser, with an empty title, lets the user pick which installed app
                    // handles the link.
                    startActivity(Intent.createChooser(intent, ""));
                }
            }
        });

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InputUtils.textEquals(addressView, "")) {
                    // A geo URI at 0,0 with the trimmed address text as the search query makes the
                    // map app search for the address instead of opening coordinates.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + addressView.getText().toString().trim());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricts the intent to that single app package, so only that app can answer
                    // it.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(Intent.createChooser(mapIntent, ""));
                }
            }
        });

        // The details endpoint is called with no parameters.
        HashMap<String, String> request = new HashMap<>();
        // Set before sending so that onResult takes the support branch for this reply.
        mode = modeSupport;
        new ApiCall(Support.this, Support.this, ApiUrls.SUPPORT_DETAILS, request, Support.this, true).send();

        ViewUtils.applyClickEffect(customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, addressView);
    }

    // The request code tells which number to dial once the call permission is granted
    public static void dialWithPermission(Support support, int requestCode) {
        // Checked on every tap rather than once, because the user can revoke the runtime
        // permission at any time.
        int isPermissionGranted = ContextCompat.checkSelfPermission(support, Manifest.permission.CALL_PHONE);
        if (isPermissionGranted != PackageManager.PERMISSION_GRANTED) {
            support.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
            // No call is placed on this path. The number is dialed from
            // onRequestPermissionsResult, which receives this request code back.
            ActivityCompat.requestPermissions(support, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
        } else {
            // Each code selects one of the four number views, and an unknown code dials nothing. A
            // new number needs its own code here, in its listener and in
            // onRequestPermissionsResult.
            if (requestCode == 6479) {
                support.dialNumber(support.customerSupport1.getText().toString().trim());
            }

            if (requestCode == 6578) {
                support.dialNumber(support.customerSupport2.getText().toString().trim());
            }

            if (requestCode == 3678) {
                support.dialNumber(support.salesSupport1.getText().toString().trim());
            }

            if (requestCode == 3154) {
                support.dialNumber(support.salesSupport2.getText().toString().trim());
            }

        }
    }


    @Override
    public void onResult(String result, boolean isException) {
        // On a failed request nothing changes, so the views and links keep their previous values.
        if(!isException) {
            if (mode.compareTo(modeSupport) == 0) {
                try {
                    // All six keys are read before any view is written, so if one is missing
                    // getString throws and no view is updated.
                    JSONObject response = new JSONObject(result);

                    String customerSupport = "" + response.getString("customer_support");
                    String salesSupport = "" + response.getString("sales_support");
                    String whatsAppSupport = response.getString("whatsapp_support");
                    String supportEmail = response.getString("support_email");
                    String salesEmail = response.getString("sales_email");
                    String address = response.getString("address");

                    // A comma-separated value fills the two views with its trimmed first two parts
                    // and drops the rest: '111, 222, 333' gives '111' and '222'. Because split
                    // drops trailing empty parts, '111,' yields one part and the second view keeps
                    // its text. A value with no comma goes untrimmed into the first view.
                    if (customerSupport.contains(",")) {
                        String[] strings = customerSupport.split(",");
                        customerSupport1.setText(strings[0].trim());
                        if (strings.length > 1) customerSupport2.setText(strings[1].trim());
                    } else {
                        customerSupport1.setText(customerSupport);
                    }

                    // Same splitting rules as the customer numbers, applied to the sales numbers.
                    if(salesSupport.contains(",")) {
                        String[] strings = salesSupport.split(",");
                        salesSupport1.setText(strings[0].trim());
                        if (strings.length > 1) salesSupport2.setText(strings[1].trim());
                    }
                    else{
                        salesSupport1.setText(salesSupport);
                    }

                    // The this. prefix is needed because local strings with the same names shadow
                    // the fields inside this block.
                    this.whatsAppSupport.setText(whatsAppSupport);
                    this.supportEmail.setText(supportEmail);
                    this.salesEmail.setText(salesEmail);
                    addressView.setText(address);

                    // Social links are optional in this reply, and a missing key leaves the field
                    // as it was. twitterLink is not read in this branch.
                    if(response.has("youtube_link")) youtubeLink = response.getString("youtube_link");
                    if(response.has("instagram_link")) instagramLink = response.getString("instagram_link");
                    if(response.has("telegram_link")) telegramLink = response.getString("telegram_link");
                    if(response.has("facebook_link")) facebookLink = response.getString("facebook_link");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(mode.compareTo(modeSocial) == 0) {
                try {
                    JSONObject response = new JSONObject(result);

                    // Fields are assigned in order, so a missing key stops at its line. For
                    // example, without telegram_link, youtubeLink and facebookLink are updated
                    // while the last three keep their old values.
                    youtubeLink = response.getString("youtube_link");
                    facebookLink = response.getString("facebook_link");
                    telegramLink = response.getString("telegram_link");
                    instagramLink = response.getString("insta_link");
                    twitterLink = response.getString("twitter_link");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ACTION_CALL places the call without a dialer confirmation and needs CALL_PHONE, so in this
     * class it is reached only after the permission check or grant. The number gets a +91 prefix:
     * '12345' becomes tel:+9112345.
     */
    public final void dialNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:+91" + phoneNumber));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Uses the same code-to-view mapping as dialWithPermission. A denial, or an empty result
        // array when the request was interrupted, shows the permission_denied message instead of
        // dialing.
        if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber(customerSupport1.getText().toString().trim());
            }
            else {
                AppUtils.showMessage(Support.this, getResources().getString(R.string.permission_denied));
            }
        }

        if (requestCode == 6578) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber(customerSupport2.getText().toString().trim());
            }
            else {
                AppUtils.showMessage(Support.this, getResources().getString(R.string.permission_denied));
            }
        }

        if (requestCode == 3678) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber(salesSupport1.getText().toString().trim());
            }
            else {
                AppUtils.showMessage(Support.this, getResources().getString(R.string.permission_denied));
            }
        }

        if (requestCode == 3154) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber(salesSupport2.getText().toString().trim());
            }
            else {
                AppUtils.showMessage(Support.this, getResources().getString(R.string.permission_denied));
            }
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    /**
     * The (View) signature is the form a layout android:onClick attribute requires. A malformed
     * link, or one no installed app can open, raises an exception that is caught and only logged.
     */
    public void onYoutubeChannelClick(View v) {
        if(!youtubeLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * instagramLink comes from instagram_link or insta_link, depending on which onResult branch
     * last ran.
     */
    public void onInstagramClick(View v) {
        if(!instagramLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onFacebookClick(View v) {
        if(!facebookLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onTelegramClick(View v) {
        if(!telegramLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telegramLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * twitterLink is written only by the social branch of onResult, so after the support reply
     * alone it is still empty and this handler does nothing.
     */
    public void onTwitterClick(View v) {
        if(!twitterLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows the premium-upgrade conditions and charge fetched from the server, and asks for
 * confirmation before sending the upgrade request. onCreate starts the conditions request, and
 * onUpgradeClick starts the upgrade request once the dialog's Upgrade button is pressed. Both
 * replies arrive in onResult because the activity passes itself to ApiCall as the
 * ApiResponseListener. The shared pendingRequest field tells onResult which reply it is reading,
 * so it must be set before each send. A successful upgrade returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;

import app.request.RequestConfig;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.BaseDialog;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;

public class UpgradeToPremium extends AppCompatActivity implements ApiResponseListener {

    public LinearLayout conditionsLayout;
    public TextView chargesText;

    /**
     * Tells onResult which request to parse; it is 0 until onCreate sets REQUEST_CONDITIONS. Only
     * one value is held, so the most recent send decides how the next reply is read.
     */
    public Integer pendingRequest = 0;
    public final Integer REQUEST_CONDITIONS = 1;
    public final Integer REQUEST_UPGRADE = 2;

    @Override
    public void onResult(String response, boolean error) {
        // Replies flagged as errors are ignored for both request kinds, leaving the screen
        // unchanged.
        if(!error) {
            if(pendingRequest.compareTo(REQUEST_CONDITIONS) == 0) {
                try {
                    // Old rows are removed before parsing, so a reply that fails part way leaves
                    // only the rows added before the failure.
                    conditionsLayout.removeAllViews();
                    JSONObject jsonObject = new JSONObject(response);

                    // Example:
                    // {"upgrade":[{"info":"A"},{"info":"B"}],"charges":{"premium_account":"499"}}
                    // gives two rows reading A and B, and the charge text becomes the rupee
                    // string, a space and 499.
                    JSONArray jsonArray = jsonObject.getJSONArray("upgrade");
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String info = object.getString("info");

                        View view = LayoutInflater.from(UpgradeToPremium.this).inflate(R.layout.premium_condition_view, null);
                        TextView textView = view.findViewById(R.id.textView);

                        textView.setText(info);

                        conditionsLayout.addView(view);
                    }

                    JSONObject chargesObj = jsonObject.getJSONObject("charges");
                    String PremiumCharge = chargesObj.getString("premium_account");

                    chargesText.setText(getResources().getString(R.string.rupee) + " " + PremiumCharge);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(pendingRequest.compareTo(REQUEST_UPGRADE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Only status "1" counts as success; any other status shows the server message
                    // and keeps the screen open so the user can try again.
                    if (status.equals("1")) {
                        AppUtils.showMessage(UpgradeToPremium.this, message);
                        setResult(RESULT_OK, new Intent(UpgradeToPremium.this, HomeActivity.class));
                        finish();
                    } else {
                        AppUtils.showMessage(UpgradeToPremium.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onUpgradeClick(View view) {
        String title = getResources().getString(R.string.confirmation);

        String message = "Are you sure you want to upgrade?";

        // The confirm action dismisses the dialog, then marks the pending request as an upgrade
        // before sending it with no parameters.
        BaseDialog.DialogActionListener buttonAdd = new BaseDialog.DialogActionListener() {
            @Override
            public void onAction(DialogHost dialog) {
                 ((BaseDialog) dialog).dismiss();
                 pendingRequest = REQUEST_UPGRADE;
                 ApiCall apiCall = new ApiCall(UpgradeToPremium.this, UpgradeToPremium.this, ApiUrls.UPGRADE_PREMIUM, new HashMap<>(), UpgradeToPremium.this, true);
                 apiCall.send();
            }
        };
        RequestConfig requestConfigAdd = new RequestConfig("Upgrade", R.drawable.ic_baseline_upgrade_24, buttonAdd);

        String cancelButtonName = getResources().getString(R.string.cancel);
        BaseDialog.DialogActionListener buttonCancel = new UpgradeToPremiumCancelAction();
        RequestConfig requestConfigCancel = new RequestConfig(cancelButtonName, R.drawable.ic_baseline_close_24, buttonCancel);

        ConfirmDialog confirmDialog = new ConfirmDialog(this, title, message, false, requestConfigAdd, requestConfigCancel);
        confirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_premium);

        conditionsLayout = findViewById(R.id.conditionsLayout);
        chargesText = findViewById(R.id.tvCharges);

        pendingRequest = REQUEST_CONDITIONS;
        ApiCall apiCall = new ApiCall(UpgradeToPremium.this, UpgradeToPremium.this, ApiUrls.PREMIUM_CONDITIONS, new HashMap<>(), UpgradeToPremium.this, true);
        apiCall.send();
    }
}

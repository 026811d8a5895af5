/*
 * Shows the money-transfer charges table for an amount the user enters. getCharges sends the
 * amount (plus a service type when the isSecondDMT extra is set) to the charges endpoint with this
 * activity as the listener, and onResult rebuilds chargesLayout from the JSON array that comes
 * back. onCreate must bind the views and read the extra before the first getCharges call, and the
 * search handler repeats that call for a new amount.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class DMTCharges extends AppCompatActivity implements ApiResponseListener {

    /**
     * Read by getCharges on each request, so the list always reflects the field's current text.
     */
    public TextInputEditText txtAmount;
    /**
     * Stays false unless the launching intent carries the extra, and selects which service the
     * charges are requested for.
     */
    public Boolean isSecondDMT = false;

    public LinearLayout chargesLayout;
    public Button btnSearch;

    /**
     * Builds the request fresh on every call, so an earlier response is fully replaced when
     * onResult clears the layout.
     */
    public final void getCharges(){
        HashMap<String, String> data = new HashMap<>();
        InputUtils.putText(txtAmount, data, "amount");
        // Only the second service sends service_type; without the flag the key is absent from the
        // request.
        if (isSecondDMT) data.put("service_type", AppUtils.encode(String.valueOf(27)));

        new ApiCall(DMTCharges.this, DMTCharges.this, ApiUrls.DMT_CHARGES, data, DMTCharges.this, Boolean.TRUE).send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_charges);

        getSupportActionBar().setTitle(R.string.dmt_charges);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        chargesLayout = findViewById(R.id.chargesLayout);
        txtAmount = findViewById(R.id.txtAmount);
        btnSearch = findViewById(R.id.btnSearch);
        TextView tvCCFTitle = findViewById(R.id.tvCCFTitle);
        View divider = findViewById(R.id.divider);
        TextView tvCommissionWithoutGSTTitle = findViewById(R.id.tvCommissionWithoutGSTTitle);
        View divider1 = findViewById(R.id.divider1);
        TextView tvNetChargesTitle = findViewById(R.id.tvNetChargesTitle);
        TextView tvModeTitle = findViewById(R.id.tvModeTitle);
        RelativeLayout searchLayout = findViewById(R.id.searchLayout);

        Intent intent = getIntent();
        // Reading only when present keeps the false default for intents that do not set it.
        if (intent.hasExtra("isSecondDMT")) {
            isSecondDMT = intent.getBooleanExtra("isSecondDMT", false);
        }

        // Loads charges as soon as the screen opens, using whatever the amount field holds at that
        // point.
        getCharges();
        ViewUtils.applyClickEffect(btnSearch);
    }

    @Override
    public final void onResult(String result, boolean error) {
        if(!error) {
            // Clearing first keeps a repeated search from stacking new rows under the old ones; if
            // parsing fails midway, rows added before the failure stay shown.
            chargesLayout.removeAllViews();

            try {
                JSONArray arr = new JSONArray(result);

                for(int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    View chargesView = LayoutInflater.from(DMTCharges.this).inflate(R.layout.charges_view, null);

                    TextView tvAmount = chargesView.findViewById(R.id.tvAmount);
                    TextView tvMode = chargesView.findViewById(R.id.tvMode);
                    TextView tvCCF = chargesView.findViewById(R.id.tvCCF);
                    TextView tvCommissionWithoutGST = chargesView.findViewById(R.id.tvCommissionWithoutGST);
                    TextView tvNetCharges = chargesView.findViewById(R.id.tvNetCharges);
                    LinearLayout background_layout = chargesView.findViewById(R.id.background_layout);
                    View divider = chargesView.findViewById(R.id.view);
                    View divider1 = chargesView.findViewById(R.id.view1);

                    // getString throws when a key is missing, which ends the loop and skips the
                    // closing divider.
                    String ccf = jsonObject.getString("ccf");
                    String commission_without_gst = jsonObject.getString("commission_without_gst");

                    String amount = jsonObject.getString("amount");
                    String mode = jsonObject.getString("mode");

                    tvAmount.setText(amount);
                    tvMode.setText(mode);

                    // A non-numeric value such as "NA" falls back to zero instead of aborting the
                    // row, so the row still shows with 0.00.
                    BigDecimal ccfParsed;
                    BigDecimal commissionWithoutGstParsed;
                    try {
                        ccfParsed = new BigDecimal(ccf);
                    } catch (Exception e) {
                        ccfParsed = BigDecimal.ZERO;
                    }

                    try {
                        commissionWithoutGstParsed = new BigDecimal(commission_without_gst);
                    } catch (Exception e) {
                        commissionWithoutGstParsed = BigDecimal.ZERO;
                    }
                    // Net charges are the CCF less the commission without GST
                    BigDecimal netChargesCalculated = ccfParsed.subtract(commissionWithoutGstParsed);
                    
                    // Each value is rounded only for display, after the subtraction, so net can
                    // differ from the shown figures: ccf 1.005 and commission 0.004 display as
                    // 1.01 and 0.00 but net 1.001 displays as 1.00.
                    tvCCF.setText(ccfParsed.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvCommissionWithoutGST.setText(commissionWithoutGstParsed.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvNetCharges.setText(netChargesCalculated.setScale(2, RoundingMode.HALF_UP).toPlainString());

                    // Rows alternate colour: index 0, 2, 4 are white, 1, 3, 5 use the faint
                    // primary colour.
                    if (i % 2 == 0) {
                        background_layout.setBackgroundColor(Color.WHITE);
                    } else {
                        background_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.end_primary_faint));
                    }

                    chargesLayout.addView(chargesView);
                }

                // The closing divider goes under the last row only when at least one row was
                // added.
                if (arr.length() > 0) {
                    View dividerView = LayoutInflater.from(DMTCharges.this).inflate(R.layout.horizontal_divider, null);
                    chargesLayout.addView(dividerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Takes a View so it fits the click-handler form; reruns the request with the amount now in
     * the field.
     */
    public void onSearchClick(View view) {
        getCharges();
    }
}

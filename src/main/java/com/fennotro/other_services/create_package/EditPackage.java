/*
 * Loads one package's operator commissions from PACKAGE_COMMISSION, builds an editable row for
 * each, and posts the edited amounts to UPDATE_PACKAGE_COMMISSION. Both replies arrive in the
 * single onResult. It tells them apart by requestType, which is set just before each send: a load
 * reply is a JSON array, and a save reply is a JSON object with status and message. The
 * commissions list is the shared state: onResult fills it, showCommissions attaches each entry's
 * field, and save reads those fields back in list order.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.fennotro.data.Package;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the commission of every operator in the package given as the "Package" extra, one row
 * each with the commission in an editable field, and saves the edited values. Ends with RESULT_OK
 * once they are saved.
 */
public class EditPackage extends AppCompatActivity implements ApiResponseListener {

    /** One operator's commission in the package; input is the field showing it. */
    public final class Commission {
        /**
         * Values are kept as text exactly as the server sent them. service and isPercent come from
         * optString, so they are empty strings when the reply lacks those keys.
         */
        public String operatorId, operatorName, service, amount, isPercent;
        /**
         * Set only by showCommissions; save reads it for every entry, so each entry must have been
         * shown before a save.
         */
        public EditText input;

        public Commission(String operatorId, String operatorName, String service, String amount, String isPercent) {
            this.operatorId = operatorId;
            this.operatorName = operatorName;
            this.service = service;
            this.amount = amount;
            this.isPercent = isPercent;
        }
    }

    public TextView packageNameText;
    public LinearLayout commissionLayout;
    public Button saveButton;

    public Package pkg;
    public ArrayList<Commission> commissions = new ArrayList<>();

    /** Which reply onResult is about to receive. */
    public Integer requestType = 0;
    /**
     * onResult compares requestType against these with compareTo, so each request needs its own
     * distinct value.
     */
    public final Integer LOAD = 1, SAVE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageNameText = findViewById(R.id.tvPackageName);
        commissionLayout = findViewById(R.id.commissionLayout);
        saveButton = findViewById(R.id.btnSave);

        Intent intent = getIntent();
        // Without the extra there is no package id to load; returning right after finish keeps pkg
        // from being used while null.
        if (!intent.hasExtra("Package")) {
            finish();
            return;
        }
        pkg = (Package) intent.getSerializableExtra("Package");
        packageNameText.setText(pkg.getPackage_name());

        saveButton.setOnClickListener(v -> save());
        ViewUtils.applyClickEffect(saveButton);

        // Must be set before the send so that onResult parses the reply as the commission list.
        requestType = LOAD;
        HashMap<String, String> data = new HashMap<>();
        data.put("package_id", AppUtils.encode(pkg.getPackage_id()));
        new ApiCall(this, this, ApiUrls.PACKAGE_COMMISSION, data, this, true).send();
    }

    /** Adds one row per commission, each showing its operator, service and amount. */
    public void showCommissions() {
        // Clearing first makes a repeated load replace the rows instead of appending a second set.
        commissionLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Commission commission : commissions) {
            // Inflating against the parent without attaching keeps the row's layout params; the
            // row is added explicitly after it is filled.
            View row = inflater.inflate(R.layout.package_commission_view, commissionLayout, false);
            TextView operatorText = row.findViewById(R.id.tvOperatorName);
            TextView serviceText = row.findViewById(R.id.tvService);
            TextView typeText = row.findViewById(R.id.tvType);
            commission.input = row.findViewById(R.id.txtCommission);
            operatorText.setText(commission.operatorName);
            serviceText.setText(commission.service);
            // "1" marks a percentage; anything else is a flat amount in rupees.
            typeText.setText(commission.isPercent.equals("1") ? "%" : "₹");
            commission.input.setText(commission.amount);
            commissionLayout.addView(row);
        }
    }

    /** Sends every row's amount; an empty or non-numeric amount stops the save at that row. */
    public void save() {
        JSONArray list = new JSONArray();
        try {
            for (Commission commission : commissions) {
                String amount = commission.input.getText().toString().trim();
                try {
                    // The parse only validates. For example "12.5" and "1e3" pass, while "" and
                    // "abc" throw, so the row's error is shown.
                    new BigDecimal(amount);
                } catch (Exception e) {
                    commission.input.setError(getResources().getString(R.string.please_enter_valid_amount));
                    commission.input.requestFocus();
                    // Returning here sends nothing, not even the rows already checked, and leaves
                    // requestType as it was.
                    return;
                }
                JSONObject item = new JSONObject();
                item.put("operator_id", commission.operatorId);
                item.put("commission_surcharge", amount);
                list.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        requestType = SAVE;
        HashMap<String, String> data = new HashMap<>();
        data.put("package_id", AppUtils.encode(pkg.getPackage_id()));
        // The list goes as JSON text, for example
        // [{"operator_id":"7","commission_surcharge":"2.5"}], encoded like the package id.
        data.put("commissions", AppUtils.encode(list.toString()));
        new ApiCall(this, this, ApiUrls.UPDATE_PACKAGE_COMMISSION, data, this, true).send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        // On a failed call nothing changes: the rows and requestType stay as they were.
        if (isError) {
            return;
        }
        try {
            if (requestType.compareTo(LOAD) == 0) {
                commissions.clear();
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // A missing operator_id, operator_name or commission_surcharge throws, which
                    // ends in the something_went_wrong message with no rows shown.
                    commissions.add(new Commission(obj.getString("operator_id"), obj.getString("operator_name"), obj.optString("service"), obj.getString("commission_surcharge"), obj.optString("is_flat_percent")));
                }
                showCommissions();
            } else if (requestType.compareTo(SAVE) == 0) {
                JSONObject json = new JSONObject(result);
                String message = json.optString("message");
                // Only a status equal to ResponseCode.SUCCESS's text closes the screen; any other
                // status shows the server's message and keeps the edits.
                if (json.getString("status").equals(ResponseCode.SUCCESS.toString())) {
                    AppUtils.showToast(this, message);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AppUtils.showMessage(this, message);
                }
            }
        } catch (Exception e) {
            AppUtils.showMessage(this, getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

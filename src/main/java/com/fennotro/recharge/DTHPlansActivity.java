/*
 * Lets the user pick a DTH plan for an operator and returns the chosen amount to the activity that
 * started it. onCreate reads "OperatorID" from the launching intent and sends it to the plans API
 * with this activity as the listener; onResult turns the reply into Plan objects, each holding
 * PlanValidity label and amount pairs, and gives them to PlanAdapter. Each row shows one chip per
 * validity, and checking a chip writes that validity's amount into the row. Tapping a row returns
 * the amount shown as the "Amount" extra with RESULT_OK and closes the screen. Without the extra
 * no request is sent, and the list stays empty behind its empty view.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class DTHPlansActivity extends AppCompatActivity implements ApiResponseListener {

    /**
     * Assigned in onCreate before any request is sent, because onResult sets its adapter.
     */
    public ListView planList;

    /**
     * One plan row; validities keeps the order parsed from "rs", and the adapter preselects the
     * first entry.
     */
    public final class Plan {
        public String planName;
        public String description;
        public ArrayList<PlanValidity> validities;

        public Plan(String planName, String description, ArrayList<PlanValidity> validities) {
            this.planName = planName;
            this.description = description;
            this.validities = validities;
        }
    }

    /**
     * amount stays the raw string from the reply and is shown as is, never parsed as a number.
     */
    public final class PlanValidity {
        public String amount;
        public String label;

        public PlanValidity(String amount, String label) {
            this.amount = amount;
            this.label = label;
        }
    }

    public final class PlanAdapter extends ArrayAdapter<Plan> {

        public Context context;
        public int layoutResId;
        public ArrayList<Plan> plans;

        public PlanAdapter(Context context, ArrayList<Plan> plans) {
            super(context, R.layout.dth_plan_view, plans);
            this.context = context;
            this.layoutResId = R.layout.dth_plan_view;
            this.plans = plans;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so chips and
            // listeners are rebuilt and the first chip is checked again whenever a row is redrawn.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvPlanAmount = view.findViewById(R.id.tvPlanAmount);
            TextView tvDescription = view.findViewById(R.id.tvDescription);
            TextView tvPlanName = view.findViewById(R.id.tvPlanName);
            ChipGroup chipGroup = view.findViewById(R.id.chipGroup);

            Plan plan = plans.get(position);

            tvDescription.setText(plan.description);
            tvPlanName.setText(plan.planName);

            chipGroup.removeAllViews();
            for (int i = 0; i < plan.validities.size(); i++) {
                Chip chip = (Chip) LayoutInflater.from(context).inflate(R.layout.validity_view, null);
                PlanValidity validity = plan.validities.get(i);
                chip.setText(validity.label);
                // The listener reads this chip's own captured validity, so each chip writes its
                // own amount into the row's amount view.
                chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        tvPlanAmount.setText(validity.amount);
                    }
                });
                // setChecked runs after the listener is attached, so the amount starts filled:
                // validities ("250", "1 Month") and ("700", "3 Months") show 250 at first. A plan
                // with no validities gets no chips, and the amount view keeps its layout text.
                if (i == 0) {
                    chip.setChecked(true);
                }
                chipGroup.addView(chip);
            }

            // The row returns whatever amount text is showing when it is tapped, so the chip
            // checked last decides the result.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DTHActivity.class);
                    InputUtils.putTextExtra(tvPlanAmount, intent, "Amount");
                    // setResult must come before finish for the extra to reach the caller; the
                    // result goes to whichever activity started this one for a result, whatever
                    // class the intent names.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only results delivered with isError false are handled; any other result is ignored.
        if (!isError) {
            final ArrayList<Plan> arrayList = new ArrayList<>();

            try {
                JSONObject object = new JSONObject(result);
                // Plans are read only when "status" is the string "1"; any other status shows the
                // server's "message" and leaves the list empty.
                if (object.getString("status").equals("1")) {
                    JSONObject json;
                    // The plan container sits under "data", or under "message" when "data" is
                    // absent.
                    if (object.has("data")) {
                        json = object.getJSONObject("data");
                    } else {
                        json = object.getJSONObject("message");
                    }

                    JSONArray Plan = json.getJSONArray("Plan");
                    for (int i = 0; i < Plan.length(); i++) {
                        JSONObject planObject = Plan.getJSONObject(i);
                        JSONObject rs = planObject.getJSONObject("rs");
                        String Desc = planObject.getString("desc");
                        String PlanName = planObject.getString("plan_name");

                        ArrayList<PlanValidity> validityArrayList = new ArrayList<>();

                        // Each entry of "rs" maps a validity label to its amount
                        String json_object = rs.toString().substring(1,rs.toString().length()-1);
                        // The braces are cut from rs's JSON text, the rest is split on commas, and
                        // each piece is rewrapped in braces and parsed only to get its key; the
                        // amount is then read back from rs. For example, {"1 Month":"250","3
                        // Months":"700"} gives keys "1 Month" and "3 Months", in the order
                        // rs.toString() writes them.
                        String[] array = json_object.split(",");
                        for (int j = 0; j < array.length; j++) {
                            String value = "{";
                            value += array[j];
                            value += "}";

                            JSONObject object1 = new JSONObject(value);
                            Iterator iterator = object1.keys();
                            String key = (String) iterator.next();
                            String amount = rs.getString(key);

                            validityArrayList.add(new PlanValidity(amount, key));
                        }

                        arrayList.add(new Plan(PlanName, Desc, validityArrayList));
                    }
                } else {
                    AppUtils.showMessage(this, object.getString("message"));
                }
            } catch (Exception e) {
                // Any parse error stops the loop, and plans added before it are kept.
                e.printStackTrace();
            }

            // The adapter is set even after an error or a non-"1" status, so the list shows
            // partial or no plans and the empty view appears.
            PlanAdapter planAdapter = new PlanAdapter(DTHPlansActivity.this, arrayList);
            planList.setAdapter(planAdapter);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        planList = findViewById(R.id.lvPlans);

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorID")) {
            String OperatorID = intent.getStringExtra("OperatorID");

            HashMap<String, String> map = new HashMap<>();
            // The operator id is sent as "operator_id" after AppUtils.encode.
            map.put("operator_id", AppUtils.encode(OperatorID));
            new ApiCall(DTHPlansActivity.this, DTHPlansActivity.this, ApiUrls.dthPlans, map, DTHPlansActivity.this, true).send();
        }

        // The empty layout is added over the screen with planList's layout params, and
        // setEmptyView shows it whenever the adapter has no rows.
        View view = getLayoutInflater().inflate(R.layout.empty_layout, null);
        DTHPlansActivity.this.addContentView(view, planList.getLayoutParams());
        planList.setEmptyView(view);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Back press closes the screen before the superclass handles the up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

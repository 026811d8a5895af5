/*
 * Requests the OTT plans for the operator named in the "OperatorID" extra, lists them and returns
 * the plan the user taps. The request is sent only when that extra is present. Otherwise the
 * screen stays empty and no adapter is set. onResult expects a JSON object whose "status" of "1"
 * carries the plans under "data"; any other status shows the server's "message". A tapped plan
 * goes back whole under "Plan" with RESULT_OK, and the screen closes.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.fennotro.data.OTTPlan;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;

public class SelectOTTPlan extends AppCompatActivity implements ApiResponseListener {

    public RelativeLayout emptyView;
    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ottplan);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.lvPlan);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorID")) {
            HashMap<String, String> map = new HashMap<>();
            // The operator id is passed through AppUtils.encode before it is sent as
            // "operator_id".
            map.put("operator_id", AppUtils.encode(intent.getStringExtra("OperatorID")));
            new ApiCall(SelectOTTPlan.this, SelectOTTPlan.this, ApiUrls.OTT_PLANS, map, SelectOTTPlan.this, Boolean.TRUE).send();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // On an error reply nothing is shown and the empty view is not attached.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<OTTPlan> plans = new ArrayList<>();
                    // A plan missing any of these fields throws and skips the rest. Because the
                    // adapter is set only after the loop, only the empty view is shown in that case.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String planId = object.getString("plan_id");
                        String planCode = object.getString("planCode");
                        String duration = object.getString("duration");
                        String durationInDays = object.getString("duration_in_days");
                        String amount = object.getString("amount");
                        OTTPlan ottPlan = new OTTPlan(planId, planCode, duration, durationInDays, amount);
                        plans.add(ottPlan);
                    }
                    PlanAdapter planAdapter = new PlanAdapter(this, plans);
                    listView.setAdapter(planAdapter);
                    listView.setEmptyView(emptyView);
                } else {
                    String message = jsonObject.getString("message");
                    Integer messageType = ResultCodes.ERROR;
                    // With a non-success status no adapter is set, so the list stays blank behind
                    // the message.
                    AppUtils.showMessage(SelectOTTPlan.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The catch also covers a reply that is not JSON and a missing "status", "data" or
                // "message" key. In each case the empty state replaces a blank list.
                listView.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class PlanAdapter extends ArrayAdapter<OTTPlan> {
        public Context context;
        public int layoutId;
        public ArrayList<OTTPlan> plans;

        public PlanAdapter(Context context, ArrayList<OTTPlan> plans) {
            super(context, R.layout.ott_plan_view, plans);
            this.context = context;
            layoutId = R.layout.ott_plan_view;
            this.plans = plans;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated for every position, and the recycled view passed in is
            // overwritten instead of reused.
            view = inflater.inflate(layoutId, null);

            TextView tvPlanCode = view.findViewById(R.id.tvPlanCode);
            TextView tvDuration = view.findViewById(R.id.tvDuration);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            OTTPlan plan = plans.get(position);
            tvPlanCode.setText(plan.getPlanCode());
            // Joins the duration with the day count and the localized word for days. For example,
            // duration "1 Month" and duration_in_days "30" show as "1 Month [30 days]".
            tvDuration.setText(plan.getDuration() + " [" + plan.getDuration_in_days() + " " + getResources().getString(R.string.days) + "]");
            tvAmount.setText(plan.getAmount());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Service.class);
                    // The whole plan object is put in the intent, so OTTPlan must be a type that
                    // Intent extras accept. The caller reads it back under "Plan".
                    intent.putExtra("Plan", plan);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}

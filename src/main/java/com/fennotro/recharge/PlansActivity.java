/*
 * Shows a list of recharge plans and returns the one the user taps. Plans either arrive ready-made
 * in the Plans extra, or they are fetched from the plans endpoint for a number and operator ID,
 * with onResult building the list. An operator card is filled only on the ready-made path, and
 * only when the operator, number and image extras are present too. Tapping a row puts its amount
 * and description into a result intent and finishes, so the plan reaches the caller only as an
 * activity result. An empty-state layout is shown whenever the list has no rows.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.core.ViewUtils;

import com.fennotro.data.ListDataItem;
import com.fennotro.services.Service;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class PlansActivity extends AppCompatActivity implements ApiResponseListener {

    public ListView plansList;
    public ImageView operatorImage;
    public CardView operatorCard;
    public TextView operatorName, mobileNumber;

    /**
     * Read only in the row click handler, where it picks the result intent's target class. The
     * extras returned are the same either way.
     */
    public Boolean isDynamicService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        plansList = findViewById(R.id.lvPlans);
        operatorImage = findViewById(R.id.ivOperator);
        operatorCard = findViewById(R.id.cvOperator);
        operatorName = findViewById(R.id.tvOperator);
        mobileNumber = findViewById(R.id.tvMobileNumber);

        // Stays hidden unless the Plans extra arrives along with all three operator extras.
        operatorCard.setVisibility(View.GONE);
        ArrayList<ListDataItem> plans = new ArrayList<>();

        Intent intent = getIntent();
        if(intent.hasExtra("Plans")) {
            // A plan list passed in as a Serializable is shown directly, and no request is made.
            plans = (ArrayList<ListDataItem>) intent.getSerializableExtra("Plans");
            PlanAdapter adapter = new PlanAdapter(PlansActivity.this, plans);
            plansList.setAdapter(adapter);

            if(intent.hasExtra("Operator") && intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorImage")) {
                String operator = intent.getStringExtra("Operator");
                String number = intent.getStringExtra("MobileNumber");
                byte[] image = intent.getByteArrayExtra("OperatorImage");

                operatorName.setText(operator);
                mobileNumber.setText(number);
                operatorImage.setImageBitmap(AppUtils.decodeBitmap(image));
                operatorCard.setVisibility(View.VISIBLE);
            }
        } else if(intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorID") && intent.hasExtra("Operator") && intent.hasExtra("OperatorImage")) {
            String number = intent.getStringExtra("MobileNumber");
            String operatorID = intent.getStringExtra("OperatorID");
            String operator = intent.getStringExtra("Operator");
            byte[] operatorImageByte = intent.getByteArrayExtra("OperatorImage");

            if(intent.hasExtra("IsDynamicService")) {
                isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }

            HashMap<String, String> data = new HashMap<>();
            // The number goes under number and the operator ID under operator, each passed through
            // AppUtils.encode.
            data.put("number", AppUtils.encode(number));
            data.put("operator", AppUtils.encode(operatorID));
            new ApiCall(PlansActivity.this, PlansActivity.this, ApiUrls.plansUrl, data, this, true).send();
        }

        // Added with the list's own layout params and registered as its empty view, so it stays
        // visible until the adapter holds at least one row.
        View emptyLayout = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyLayout, plansList.getLayoutParams());
        plansList.setEmptyView(emptyLayout);
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                ArrayList<ListDataItem> plans = new ArrayList<>();

                // Records whose desc is the text "null" are dropped, and each kept record needs an
                // rs field. Example: three records with one null desc give two rows.
                JSONArray records = jsonObject.getJSONArray("records");
                for(int i=0; i<records.length(); i++) {
                    jsonObject = records.getJSONObject(i);

                    String description = jsonObject.getString("desc");
                    if(!description.equals("null")) {
                        String rechargeAmount = jsonObject.getString("rs");

                        plans.add(new ListDataItem(0, rechargeAmount, description));
                    }
                }

                PlanAdapter adapter = new PlanAdapter(PlansActivity.this, plans);
                plansList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final class PlanAdapter extends ArrayAdapter<ListDataItem> {

        public Context context;
        public int layoutResID;
        public ArrayList<ListDataItem> plans;

        public PlanAdapter(Context context, ArrayList<ListDataItem> plans) {
            super(context, R.layout.plan_view, plans);

            this.context = context;
            this.plans = plans;
            this.layoutResID = R.layout.plan_view;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a fresh row for every position, so each row gets its own listener bound to
            // its own TextViews.
            convertView = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView amount = convertView.findViewById(R.id.tvPlanAmount);
            TextView description = convertView.findViewById(R.id.tvDescription);

            ListDataItem plan = plans.get(position);
            description.setText(plan.getDescription());
            amount.setText(plan.getRechargeAmount());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if(isDynamicService) {
                        intent = new Intent(PlanAdapter.this.context, Service.class);
                    } else {
                        intent = new Intent(PlanAdapter.this.context, MobileActivity.class);
                    }

                    // Copies the displayed rs and desc values into the extras Amount and
                    // Description.
                    InputUtils.putTextExtra(amount, intent, "Amount");
                    InputUtils.putTextExtra(description, intent, "Description");

                    // Returns the chosen plan to the caller and closes this screen.
                    setResult(RESULT_OK, intent);
                    PlansActivity.this.finish();
                }
            });

            ViewUtils.applyClickEffect(convertView);
            return convertView;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Lets the user pick a promocode for a pending recharge and hands the choice back as the activity
 * result. onCreate reads the amount, operator and service type from the launching intent and
 * requests the code list; onResult turns the JSON reply into string maps and binds them to
 * PromocodeAdapter. A row tap stores that code in the adapter's fields and calls the apply
 * endpoint with the amount and operator id. The adapter's own onResult then reads those stored
 * fields, returning them with RESULT_OK on success or showing a toast when the code is not
 * applicable.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.OrderStatusCodes;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.services.ServiceConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;

public class SelectPromocode extends AppCompatActivity implements ApiResponseListener {

    public ListView promocodeList;

    /**
     * The amount, operator id and service type stay null unless the launching intent carried all
     * three extras.
     */
    public String rechargeAmount;
    public String operatorId;
    public String serviceType;

    /**
     * Builds one row per promocode map and also serves as the listener for the apply request,
     * which is how the tapped code reaches its onResult.
     */
    public final class PromocodeAdapter extends ArrayAdapter<HashMap<String, String>> implements ApiResponseListener {

        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> promocodes;
        /**
         * Set by the last row tap and read in onResult, so they always describe the most recently
         * tapped code.
         */
        public String promocodeId, promocode, promocodeDescription;

        public PromocodeAdapter(Context context, ArrayList promocodes) {
            super(context, R.layout.promocode_view, promocodes);
            this.context = context;
            layoutResourceId = R.layout.promocode_view;
            this.promocodes = promocodes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView; because operator icons are
            // appended to the flex box, a reused view would pile up icons from earlier rows.
            View v = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvPromocode = v.findViewById(R.id.tvPromocode);
            TextView tvPromocodeDescription = v.findViewById(R.id.tvPromocodeDescription);
            TextView tvTerms = v.findViewById(R.id.tvTerms);

            LinearLayout flat_layout = v.findViewById(R.id.flat_layout);
            TextView tvFlatAmount = v.findViewById(R.id.tvFlatAmount);

            LinearLayout percent_layout = v.findViewById(R.id.percent_layout);
            TextView tvPercentDiscount = v.findViewById(R.id.tvPercentDiscount);

            FlexboxLayout flexBox = v.findViewById(R.id.flex_box);

            HashMap<String, String> promocodes = this.promocodes.get(position);
            final String promocodeId = promocodes.get("promocode_id");
            final String promocode = promocodes.get("promocode");
            final String description = promocodes.get("description");
            String minAmount = promocodes.get("min_amount");
            String isForFirstRecharge = promocodes.get("is_for_first_recharge");
            String numberOfTimes = promocodes.get("number_of_times");
            String cashback = promocodes.get("cashback");
            String cashbackType = promocodes.get("cashback_type");
            String operators = promocodes.get("operators");

            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);

            // A cashback type equal to the text of OrderStatusCodes.PENDING selects the percent
            // layout; any other value selects the flat amount layout, with cashback shown as a
            // number in either case.
            if(cashbackType.equals(OrderStatusCodes.PENDING.toString())) {
                flat_layout.setVisibility(View.GONE);
                percent_layout.setVisibility(View.VISIBLE);
                tvPercentDiscount.setText(cashback);
            } else {
                flat_layout.setVisibility(View.VISIBLE);
                percent_layout.setVisibility(View.GONE);
                tvFlatAmount.setText(cashback);
            }

            // A min_amount that BigDecimal cannot parse counts as zero, which drops the
            // minimum-recharge clause.
            BigDecimal minRecharge;
            try {
                minRecharge = new BigDecimal(minAmount);
            } catch (Exception e) {
                minRecharge = BigDecimal.ZERO;
            }

            String applicable = getResources().getString(R.string.applicable);
            String terms = "";
            // compareTo returns 1 only when the minimum is above zero, so "0" gives no minimum
            // clause.
            if(minRecharge.compareTo(BigDecimal.ZERO) == 1) {
                terms = applicable + " " + getResources().getString(R.string.min_recharge_bill_payment, minAmount);
            }

            // Terms are built as sentence fragments: with min_amount "100" and first-recharge "1",
            // the result is applicable, the minimum text, and, then the first-recharge text; with
            // min_amount "0", the first-recharge text follows applicable directly.
            if(isForFirstRecharge.equals("1")) {
                if (!terms.equals(""))
                    terms += " " + getResources().getString(R.string.and);
                else
                    terms = applicable;

                terms += " " + getResources().getString(R.string.only_for_first_recharge);
            }

            // The period is added only after a clause exists, so a code with no minimum and no
            // first-recharge limit gets no leading ". ".
            if(!terms.equals("")) {
                terms += ". ";
            }

            // An unparsable or non-positive number_of_times adds no usage-limit sentence; "2"
            // appends the can_be_used text, 2, then the times_per_user text.
            Integer noOfTimes;
            try {
                noOfTimes = Integer.parseInt(numberOfTimes);
            } catch (Exception e) {
                noOfTimes = 0;
            }

            if(noOfTimes > 0) {
                terms += getResources().getString(R.string.can_be_used) + " " + noOfTimes + " " + getResources().getString(R.string.times_per_user);
            }

            // operators holds the JSON array text stored by the activity's onResult, and each
            // entry adds one icon to the flex box. A JSONException stops the loop, keeping the
            // icons added before it.
            try {
                JSONArray operatorsArray = new JSONArray(operators);
                for(int k = 0; k < operatorsArray.length(); k++) {
                    JSONObject operatorObject = operatorsArray.getJSONObject(k);
                    // These getString calls discard their values, but they still throw when
                    // operator_id or operator_name is missing.
                    operatorObject.getString("operator_id");
                    operatorObject.getString("operator_name");
                    String iconName = operatorObject.getString("icon");

                    View operatorLayout = LayoutInflater.from(context).inflate(R.layout.operator_icon, null);
                    ImageView ivOperator = operatorLayout.findViewById(R.id.ivOperator);
                    AppUtils.loadImage(context, ivOperator, iconName);

                    flexBox.addView(operatorLayout);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            tvTerms.setText(terms);

            // The tap captures this row's id, code and description in final locals and copies them
            // to the adapter fields before the request, so onResult can return them.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromocodeAdapter.this.promocodeId = promocodeId;
                    PromocodeAdapter.this.promocode = promocode;
                    PromocodeAdapter.this.promocodeDescription = description;

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("promocode_id", AppUtils.encode(PromocodeAdapter.this.promocodeId));
                    params.put("amount", AppUtils.encode(rechargeAmount));
                    params.put("operator_id", AppUtils.encode(operatorId));

                    // The adapter is passed as the listener, so the apply reply reaches
                    // PromocodeAdapter.onResult and not the activity's onResult.
                    new ApiCall(context, SelectPromocode.this, ApiUrls.APPLY_PROMOCODE, params, PromocodeAdapter.this, Boolean.TRUE).send();
                }
            });

            ViewUtils.applyClickEffect(v);
            return v;
        }

        @Override
        public void onResult(String result, boolean isError) {
            // Any result other than SUCCESS or NOT_APPLICABLE leaves the screen open without
            // feedback.
            if(result.equals(ResponseCode.SUCCESS.toString())) {
                Intent intent;
                // The target class depends on the service type: mobile types get
                // MobileRechargeConfirm, DTH gets DTHCustomerInfo, and every other type gets
                // ServiceConfirm. The intent is handed back through setResult and is not started
                // from here.
                if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
                    intent = new Intent(SelectPromocode.this, MobileRechargeConfirm.class);
                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(SelectPromocode.this, DTHCustomerInfo.class);
                } else {
                    intent = new Intent(SelectPromocode.this, ServiceConfirm.class);
                }
                intent.putExtra("promocode_id", promocodeId);
                intent.putExtra("promocode", promocode);
                intent.putExtra("description", promocodeDescription);

                SelectPromocode.this.setResult(RESULT_OK, intent);
                SelectPromocode.this.finish();
            } else if(result.equals(ResponseCode.NOT_APPLICABLE.toString())) {
                AppUtils.showToast(context, getResources().getString(R.string.this_promocode_is_not_applicable_for_this_transaction));
            }
        }
    }

    /**
     * Receives the PROMOCODE_LIST reply and flattens each JSON object into a map of strings that
     * PromocodeAdapter reads back by the same keys. An exception partway through keeps the codes
     * parsed so far, and the adapter is bound whether or not parsing succeeded.
     */
    @Override
    public void onResult(String result, boolean isError) {
        ArrayList<HashMap<String, String>> promocodes = new ArrayList<>();
        try {
            JSONArray promocodesArray = new JSONArray(result);
            for(int i = 0; i < promocodesArray.length(); i++) {
                JSONObject promocodeObject = promocodesArray.getJSONObject(i);

                String promocodeId = promocodeObject.getString("promocode_id");
                String promocode = promocodeObject.getString("promocode");
                String description = promocodeObject.getString("description");
                String minAmount = promocodeObject.getString("min_amount");
                String isForFirstRecharge = promocodeObject.getString("is_for_first_recharge");
                String numberOfTimes = promocodeObject.getString("number_of_times");
                String cashback = promocodeObject.getString("cashback");
                String cashbackType = promocodeObject.getString("cashback_type");
                JSONArray operators = promocodeObject.getJSONArray("operators");

                try {
                    // Normalises the amount text, so "100.00" becomes "100" and "12.50" becomes
                    // "12.5"; unparsable values become "0".
                    cashback = new BigDecimal(cashback).stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    cashback = BigDecimal.ZERO.toPlainString();
                }

                try {
                    minAmount = new BigDecimal(minAmount).stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    minAmount = BigDecimal.ZERO.toPlainString();
                }

                HashMap<String, String> promocodeMap = new HashMap<>();
                promocodeMap.put("promocode_id", promocodeId);
                promocodeMap.put("promocode", promocode);
                promocodeMap.put("description", description);
                promocodeMap.put("min_amount", minAmount);
                promocodeMap.put("is_for_first_recharge", isForFirstRecharge);
                promocodeMap.put("number_of_times", numberOfTimes);
                promocodeMap.put("cashback", cashback);
                promocodeMap.put("cashback_type", cashbackType);
                // Stored as JSON text because the map holds only strings; getView parses it again.
                promocodeMap.put("operators", operators.toString());
                promocodes.add(promocodeMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PromocodeAdapter adp = new PromocodeAdapter(SelectPromocode.this, promocodes);
        promocodeList.setAdapter(adp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promocode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.select_promocode);

        promocodeList = findViewById(R.id.lvPromocode);

        Intent intent = getIntent();
        // All three extras must be present; otherwise none is read.
        if(intent.hasExtra("recharge_amount") && intent.hasExtra("operator_id") && intent.hasExtra("service_type")) {
            rechargeAmount = intent.getStringExtra("recharge_amount");
            operatorId = intent.getStringExtra("operator_id");
            serviceType = intent.getStringExtra("service_type");
        }

        HashMap<String, String> params = new HashMap<>();
        // The list request sends no parameters, and the activity is its listener, so the reply
        // arrives in the activity's onResult.
        new ApiCall(SelectPromocode.this, this, ApiUrls.PROMOCODE_LIST, params, SelectPromocode.this, Boolean.TRUE).send();

        // The empty view is laid over the content with the list's layout params; ListView shows it
        // while the adapter is missing or empty.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, promocodeList.getLayoutParams());
        promocodeList.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Shows commission and surcharge rates for AppUtils.customerId, grouped by service type. onCreate
 * sends one encrypted request and hides the list behind a shimmer. onResult parses the JSON array
 * into commissions, adds one chip for each distinct service and checks the first chip. That check
 * goes through the chip group listener to filterResult, which attaches a new CommissionAdapter
 * holding only that service's rows. The adapter builds each rate's text from the item's type and
 * isFlat strings, and its CommissionFilter can narrow rows by operator name.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.core.OrderStatusCodes;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommission extends AppCompatActivity implements ApiResponseListener {

    public ListView listView;
    public ChipGroup chipGroup;
    /**
     * Replaced by a new list on each successful parse, and filterResult reads it. Empty chip text
     * passes this same list to the adapter rather than a copy.
     */
    public ArrayList<CommissionItem> commissions = new ArrayList<>();
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    /**
     * Index of the chip checked after loading, so the first service type seen in the response is
     * the one shown first.
     */
    public static final int DEFAULT_POSITION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);
        getSupportActionBar().setTitle(R.string.my_commission);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.lvCommission);
        chipGroup = findViewById(R.id.chip_group);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The list stays hidden behind the shimmer until onResult runs, whatever its flag.
        HashMap<String, String> params = new HashMap<>();
        // The customer id is sent encrypted, and the response arrives in onResult because this
        // activity is passed as the listener.
        params.put("user_id", AppUtils.encrypt(AppUtils.customerId));
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        ApiCall apiCall = new ApiCall(this, MyCommission.this, ApiUrls.MY_COMMISSION, params, MyCommission.this, false);
        apiCall.send();

        // Fires whenever a chip becomes checked, including the check made in code in onResult.
        // When the selection clears, the lookup gives null, so the list keeps its last adapter.
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Chip view = group.findViewById(checkedId);
            if (view != null) {
               filterResult(view.getText().toString());
            }
        });
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // The shimmer gives way to the list on every response, error or not. On error no chips or
        // adapter are built, so the list stays as it was.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            try {
                // A new list rather than clear(), so an adapter built earlier over a filtered list
                // is not changed underneath.
                commissions = new ArrayList<>();
                ArrayList<String> serviceTypes = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when a key is missing. The catch sits outside
                    // the loop, so one bad element stops parsing there, keeps the earlier items in
                    // commissions and leaves the chips unchanged.
                    String operatorName = jsonObject.getString("operator_name").trim();
                    String serviceType = jsonObject.getString("service");
                    String commission = jsonObject.getString("commission_surcharge");
                    String isSurcharge = jsonObject.getString("type");
                    String isFlat = jsonObject.getString("is_flat_percent");
                    String operatorID = jsonObject.getString("operator_id");
                    String icon = jsonObject.getString("icon");

                    BigDecimal bigDecimal;
                    // Normalises the rate text: "12.500" becomes "12.5" and "10.00" becomes "10",
                    // since toPlainString avoids the "1E+1" form that stripTrailingZeros gives.
                    // Text that is not a number shows as "0".
                    try{
                        bigDecimal = new BigDecimal(commission);
                    }catch (Exception e)
                    {
                        bigDecimal = BigDecimal.ZERO;
                    }

                    // Constructor order is name, service, rate, type, isFlat, id, icon. The JSON
                    // "type" value lands in the item's type field, which getView compares.
                    CommissionItem commissionItem = new CommissionItem(operatorName, serviceType, bigDecimal.stripTrailingZeros().toPlainString(), isSurcharge, isFlat, operatorID, icon);

                    commissions.add(commissionItem);
                    // Keeps first-seen order without duplicates; for example, services Mobile,
                    // DTH, Mobile give the chips Mobile and DTH.
                    if(!serviceTypes.contains(serviceType)) {
                        serviceTypes.add(serviceType);
                    }
                }
                // Old chips are removed so that a repeat response does not add them twice.
                chipGroup.removeAllViews();
                for (int i = 0; i < serviceTypes.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.commission_chip_view,null);
                    chip.setText(serviceTypes.get(i));
                    chipGroup.addView(chip);
                }
                // With no rows, no chip is checked, no adapter is attached and the list shows
                // nothing.
                if(serviceTypes.size()>0)
                {
                    // Checking the first chip goes through the listener set in onCreate, which is
                    // the only path from here to filterResult.
                    Chip chip = (Chip) chipGroup.getChildAt(DEFAULT_POSITION);
                    chip.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds one parsed row. Every value stays a string, including the normalised rate.
     */
    public final class CommissionItem {
        public String operatorName, type, commissionSurcharge, isFlat, operatorId, operatorImage, serviceType;

        public CommissionItem(String operatorName, String serviceType, String commissionSurcharge, String type, String isFlat, String operatorId, String operatorImage) {
            this.operatorName = operatorName;
            this.serviceType = serviceType;
            this.commissionSurcharge = commissionSurcharge;
            this.type = type;
            this.isFlat = isFlat;
            this.operatorId = operatorId;
            this.operatorImage = operatorImage;
        }

        @NonNull
        @Override
        public final String toString() {
            // Used only for debug text; note that the type field is labelled IsSurcharge.
            return "Commission{" +
                    "OperatorName='" + operatorName + '\'' +
                    ", ServiceType='" + serviceType + '\'' +
                    ", CommissionSurcharge='" + commissionSurcharge + '\'' +
                    ", IsSurcharge='" + type + '\'' +
                    ", IsFlat='" + isFlat + '\'' +
                    ", OperatorID='" + operatorId + '\'' +
                    ", operator_image='" + operatorImage + '\'' +
                    '}';
        }
    }

    /**
     * Builds the rows for one chip by exact, case-sensitive match on serviceType, so the chip text
     * must equal the service string from the response. Empty text shows every row.
     */
    private void filterResult(String type)
    {
        ArrayList<CommissionItem> filteredList = new ArrayList<>();
        if(type.equals("")){
            filteredList = commissions;
        }else{
            for (CommissionItem command : commissions) {
                if (command.serviceType.equals(type)) {
                    filteredList.add(command);
                }
            }
        }

        // A new adapter for each selection. setEmptyView makes emptyView appear when the chosen
        // service has no rows.
        CommissionAdapter commissionAdapter = new CommissionAdapter(MyCommission.this, filteredList);
        listView.setAdapter(commissionAdapter);
        listView.setEmptyView(emptyView);
    }

    public final class CommissionAdapter extends ArrayAdapter<CommissionItem> {
        public Context context;
        public int layoutResID;
        public ArrayList<CommissionItem> items;
        public CommissionFilter filter;

        /**
         * items is the same list handed to the superclass, and both getView and the filter read it
         * directly.
         */
        public CommissionAdapter(@NonNull Context context, ArrayList<CommissionItem> items) {
            super(context, R.layout.list_item_commission, items);
            this.context = context;
            this.layoutResID = R.layout.list_item_commission;
            this.items = items;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates a new row on each call without reusing convertView, so every row that
            // becomes visible costs one inflation.
            view = inflater.inflate(layoutResID, null);

            TextView txtOperatorName = view.findViewById(R.id.tvOperator), txtCommission = view.findViewById(R.id.tvCommission), txtServiceType = view.findViewById(R.id.tvServiceType);
            ImageView imageView = view.findViewById(R.id.imageView);

            CommissionItem item = items.get(position);
            txtOperatorName.setText(item.operatorName);
            txtServiceType.setText(item.serviceType);
            AppUtils.loadImage(context, imageView, item.operatorImage);
            String commissionSurcharge = "";
            // Four pairs of type and isFlat choose the format. For example, a row whose type
            // equals PERCENT_TYPE and isFlat equals PENDING, with rate 2.5, reads "2.5 % "
            // followed by the surcharge string. Any other pair leaves the text empty.
            if(item.type.equals(AppConstants.PERCENT_TYPE.toString()) && item.isFlat.equals(OrderStatusCodes.PENDING.toString()))
            {
                commissionSurcharge = item.commissionSurcharge + " % " + getResources().getString(R.string.surcharge);
            }else if (item.type.equals(AppConstants.FLAT_TYPE.toString()) && item.isFlat.equals(OrderStatusCodes.COMPLETED.toString())){
                commissionSurcharge = getResources().getString(R.string.rupee) + " " + item.commissionSurcharge + " " + getResources().getString(R.string.flat);
            }else if (item.type.equals(AppConstants.FLAT_TYPE.toString()) && item.isFlat.equals(OrderStatusCodes.PENDING.toString())){
                commissionSurcharge = item.commissionSurcharge + " %";
            }else if (item.type.equals(AppConstants.PERCENT_TYPE.toString()) && item.isFlat.equals(OrderStatusCodes.COMPLETED.toString())){
                commissionSurcharge = getResources().getString(R.string.rupee) + " " + item.commissionSurcharge + " " + getResources().getString(R.string.surcharge);
            }
            txtCommission.setText(commissionSurcharge);

            return view;
        }

        @NonNull
        @Override
        public final Filter getFilter() {
            // Created once per adapter and then reused.
            if (filter == null)
                filter = new CommissionFilter();
            return filter;
        }

        public final class CommissionFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence != null && charSequence.length() > 0) {
                    ArrayList<CommissionItem> tempList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        CommissionItem item = items.get(i);
                        if (item.operatorName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            tempList.add(item);
                        }
                    }
                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    filterResults.count = items.size();
                    filterResults.values = items;
                }
                return filterResults;
            }

            @Override
            public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and swaps in a new adapter over the result list instead of
                // notifying this one. This adapter's items stay untouched, and the empty view set
                // in filterResult stays on the list.
                ArrayList<CommissionItem> filteredList = (ArrayList<CommissionItem>) filterResults.values;
                CommissionAdapter commissionAdapter = new CommissionAdapter(MyCommission.this, filteredList);
                listView.setAdapter(commissionAdapter);
            }
        }
    }
}

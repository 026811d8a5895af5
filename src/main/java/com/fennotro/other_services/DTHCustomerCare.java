/*
 * Shows a list of DTH operators with their customer-care numbers and dials the number the user
 * taps. onCreate hides the list behind a shimmer placeholder and posts an empty request to the
 * customer-care endpoint. The reply arrives in onResult, which parses a JSON array into one string
 * map per operator and hands the list to CustomerCareAdapter. Each row's click handler checks the
 * CALL_PHONE permission and then either places the call through callNumber or asks for the
 * permission. The maps use the keys operator_id, operator_name, care_number and operator_image,
 * and the adapter reads back those same keys, so both sides must change together.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.util.InputUtils;

public class DTHCustomerCare extends AppCompatActivity implements ApiResponseListener {

    public ListView listView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_care);

        getSupportActionBar().setTitle(R.string.customer_care);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The list stays hidden and the shimmer shows until onResult swaps them, whether the
        // request succeeds or fails.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();

        // The request carries no parameters, and this activity is passed as the response listener,
        // so the reply goes to onResult.
        new ApiCall(DTHCustomerCare.this, this, ApiUrls.DTH_CUSTOMER_CARE, data, this, false).send();
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        // The list is shown again on every result, so an error never leaves the shimmer running.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!hasError) {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

            HashMap<String, String> map;
            try {
                // Each array element must have operator_id, operator_name, care_number and icon. A
                // missing key or a reply that is not an array throws and ends the loop, and only
                // the operators parsed before that point are shown.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    String operator_id = object.getString("operator_id");
                    String operator_name = object.getString("operator_name");
                    String care_number = object.getString("care_number");
                    String imagePath = object.getString("icon");

                    map = new HashMap<>();
                    map.put("operator_id", operator_id);
                    map.put("operator_name", operator_name);
                    map.put("care_number", care_number);
                    // The JSON key icon is stored under operator_image, which is the key getView
                    // reads.
                    map.put("operator_image", imagePath);

                    arrayList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CustomerCareAdapter adapter = new CustomerCareAdapter(this, arrayList);
            listView.setAdapter(adapter);
        }
        // This is set after every result. On error no adapter is attached, and an empty array
        // gives an empty adapter, so in both cases the empty view replaces the list.
        listView.setEmptyView(emptyView);
    }

    /**
     * Binds each operator map to a customer_care_view row and makes the whole row a call button.
     * Because it is an inner class, it uses the activity for startActivity and for the permission
     * calls.
     */
    public final class CustomerCareAdapter extends ArrayAdapter<HashMap<String,
            String>> {

        /**
         * Holds the last number tapped, which is kept here when the call has to wait for the
         * permission request.
         */
        public String selectedNumber;
        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> items;

        public CustomerCareAdapter(Context context, ArrayList<HashMap<String,
                String>> items) {
            super(context, R.layout.customer_care_view, items);

            this.context = context;
            this.layoutResourceId = R.layout.customer_care_view;
            this.items = items;
        }

        /**
         * ACTION_CALL dials straight away rather than opening the dialer, so the row click only
         * calls this once CALL_PHONE is granted; without that permission the platform refuses the
         * intent with a SecurityException.
         */
        public final void callNumber(String number) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a new row and fills it from the map at this position; the view
            // passed in is not reused.
            View v = inflater.inflate(layoutResourceId, null);

            ImageView ivOperator = v.findViewById(R.id.ivOperator);
            ImageView ivCall = v.findViewById(R.id.ivCall);
            TextView tvOperatorName = v.findViewById(R.id.tvOperatorName);
            TextView tvCustomerCare = v.findViewById(R.id.tvCustomerCare);

            HashMap<String, String> hm = items.get(position);

            String operator_id = hm.get("operator_id");
            String operator_name = hm.get("operator_name");
            String care_number = hm.get("care_number");
            String imagePath = hm.get("operator_image");

            AppUtils.loadImage(context, ivOperator, imagePath);
            tvOperatorName.setText(operator_name);
            tvCustomerCare.setText(care_number);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read back from the row's care-number text view, which holds
                    // the care_number value set above.
                    selectedNumber = InputUtils.getTextValue(tvCustomerCare);

                    // Without CALL_PHONE, a tap on either branch only requests the permission
                    // under request code 6479, and no call is placed for that tap.
                    if (ContextCompat.checkSelfPermission(DTHCustomerCare.this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                        if (DTHCustomerCare.this.shouldShowRequestPermissionRationale("android.permission.CALL_PHONE")) {
                            ActivityCompat.requestPermissions(DTHCustomerCare.this, new String[]{
                                    "android.permission.CALL_PHONE"}, 6479);
                        } else {
                            ActivityCompat.requestPermissions(DTHCustomerCare.this, new String[]{
                                    "android.permission.CALL_PHONE"}, 6479);
                        }
                    } else callNumber(selectedNumber);
                }
            });

            ViewUtils.applyClickEffect(v);

            return v;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

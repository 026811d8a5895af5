/*
 * Shows the caller's members as a searchable list and lets the user call a member or start a fund
 * transfer to them. loadMembers swaps the list for a shimmer placeholder and posts a request to
 * the member-list URL. onResult turns the JSON reply into string maps keyed by row field and hands
 * them to MemberAdapter, which draws each row and filters rows by name. Credit and debit flags
 * from onFlagsChanged go with each transfer request. The transfer screen's outcome comes back in
 * onActivityResult, which shows a message and reloads after a success.
 */
package com.fennotro.reports;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.FlagsListener;
import app.core.ResponseCode;
import app.core.ViewUtils;


import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.other_services.FundTransferRequest;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;

/**
 * The activity is its own listener twice: ApiResponseListener delivers the member-list reply to
 * onResult, and FlagsListener delivers the credit and debit flags that later travel with each
 * transfer intent.
 */
public class MemberReport extends AppCompatActivity implements ApiResponseListener, FlagsListener {

    public ListView memberList;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Both start false and change only in onFlagsChanged, so a transfer started before any flags
     * arrive carries false for both.
     */
    public Boolean isCredit = false, isDebit = false;

    /**
     * Only credit and debit are kept; the package and DMT flags are dropped. Every call reloads
     * the members, so the list is fetched again whenever flags are delivered.
     */
    @Override
    public final void onFlagsChanged(Boolean credit, Boolean debit, Boolean createPackage, Boolean editPackage,
                               Boolean dmtCredit, Boolean dmtDebit) {
        isCredit = credit;
        isDebit = debit;
        loadMembers();
    }

    /**
     * The request carries no parameters. Its reply arrives later in onResult, which undoes this
     * visibility swap. onCreate, onFlagsChanged and a successful transfer all lead here.
     */
    public final void loadMembers() {
        memberList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();

        ApiCall report = new ApiCall(this, this, ApiUrls.MEMBER_LIST, data, this, Boolean.FALSE);
        report.send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // The list and shimmer are swapped on every reply. Rows are read only when isError is
        // false.
        memberList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            // Declared outside the try so rows parsed before a failure are kept: if the third
            // object lacks "mobile", getString throws, the catch logs it, and the adapter shows
            // the first two rows.
            ArrayList<HashMap<String, String>> data = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    // These four keys are required, and a missing one stops parsing of all later
                    // rows. The four optional keys below default to an empty string.
                    String first_name = object.getString("first_name");
                    String last_name = object.getString("last_name");
                    String mobile = object.getString("mobile");
                    String balance = object.getString("wallet_balance");

                    BigDecimal bBalance;
                    // An unparsable balance becomes zero instead of dropping the row.
                    try { bBalance = new BigDecimal(balance); } catch (Exception ex) { bBalance = BigDecimal.ZERO; }

                    String customerDisplayId = object.has("customer_display_id") ? object.getString("customer_display_id") : "";

                    String business_name = object.has("business_name") ? object.getString("business_name") : "";
                    String package_name = object.has("package_name") ? object.getString("package_name") : "";
                    String customerId = object.has("customer_id") ? object.getString("customer_id") : "";

                    HashMap<String, String> map = new HashMap<>();

                    // These keys are shared with getView, the filter and the pay intent, so
                    // renaming one here means renaming it there too. First name "Asha" and last
                    // name "Rao" become "Asha Rao".
                    map.put("member_name", first_name + " " + last_name);
                    map.put("mobile_number", mobile);
                    // Two decimals with halves rounded up: "12.345" gives "12.35", "5" gives
                    // "5.00" and "abc" gives "0.00". toPlainString writes "1E+3" as "1000.00"
                    // rather than in exponent form.
                    map.put("balance", bBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("customer_display_id", customerDisplayId);
                    map.put("business_name", business_name);
                    map.put("package_name", package_name);
                    map.put("customer_id", customerId);

                    data.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each successful reply builds a new adapter and query listener, so a reload after a
            // transfer replaces the previous list and its search binding.
            MemberAdapter adapter = new MemberAdapter(this, data);
            memberList.setAdapter(adapter);
            searchView.setOnQueryTextListener(new MemberQueryListener(adapter));
        }
        // When the ListView has no adapter, or an adapter with zero rows, it shows emptyView in
        // its place.
        memberList.setEmptyView(emptyView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 555) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            String response = data.getStringExtra("Response");

            if (response.equals(ResponseCode.SUCCESS.toString())) {
                Integer result = ResultCodes.SUCCESS;
                AppUtils.showMessage(this, getResources().getString(R.string.fund_transfer_successful));
                loadMembers();
            } else if (response.equals(ResponseCode.INSUFFICIENT_BALANCE.toString())) {
                Integer result = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.insufficient_balance));
            } else if (response.equals(ResponseCode.FAILED.toString())) {
                Integer result = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.failed_to_transfer_fund));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_report);

        getSupportActionBar().setTitle(R.string.member_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        memberList = (ListView) findViewById(R.id.lvMembers);
        searchView = (SearchView) findViewById(R.id.txtSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        loadMembers();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An inner class, so row handlers can reach the activity's flags, memberList and
     * startActivityForResult. The filter reads items but never changes it.
     */
    public final class MemberAdapter extends ArrayAdapter<HashMap<String, String>> {
        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public int layoutResID;
        public MemberFilter filter;
        /**
         * Holds the number from the most recent row tap.
         */
        public String phoneNumber;

        public MemberAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.member_view, items);
            this.context = context;
            this.items = items;
            this.layoutResID = R.layout.member_view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View listItem = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView tvMemberName = (TextView) listItem.findViewById(R.id.tvMemberName);
            TextView tvMemberMobile = (TextView) listItem.findViewById(R.id.tvMobileNumber);
            TextView tvBalance = (TextView) listItem.findViewById(R.id.tvBalance);
            ImageView call = (ImageView) listItem.findViewById(R.id.ivCall);

            LinearLayout detailsLayout = (LinearLayout) listItem.findViewById(R.id.detailsLayout);
            TextView tvBusinessName = (TextView) listItem.findViewById(R.id.tvBusinessName);
            TextView tvPackage = (TextView) listItem.findViewById(R.id.tvPackage);
            TextView tvDisplayID = (TextView) listItem.findViewById(R.id.tvDisplayID);

            Button btnPay = (Button) listItem.findViewById(R.id.btnPay);

            final HashMap<String, String> data = items.get(position);

            tvMemberName.setText(data.get("member_name"));
            tvMemberMobile.setText(data.get("mobile_number"));
            tvBalance.setText(data.get("balance"));
            tvBusinessName.setText(data.get("business_name"));
            tvDisplayID.setText(data.get("customer_display_id"));

            detailsLayout.setVisibility(View.GONE);
            btnPay.setVisibility(View.GONE);

            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The number is read from the row's text at tap time. Without CALL_PHONE the
                    // tap requests it under code 6479 instead of dialing.
                    phoneNumber = tvMemberMobile.getText().toString().trim();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Both branches request the permission
                        if (MemberReport.this.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            ActivityCompat.requestPermissions(MemberReport.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                        } else
                            ActivityCompat.requestPermissions(MemberReport.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                    } else
                        dialNumber(phoneNumber);
                }
            });

            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // ID comes from the row map. The full name goes under FirstName with an empty
                    // LastName. Balance, display ID and business name are read from the row's
                    // texts, and the commission extras are empty. The transfer screen is started
                    // for result 555 so onActivityResult can read its outcome.
                    Intent fundTransfer = new Intent(MemberReport.this, FundTransferRequest.class);
                    fundTransfer.putExtra("ID", data.get("customer_id"));
                    fundTransfer.putExtra("FirstName", tvMemberName.getText().toString().trim());
                    fundTransfer.putExtra("LastName", "");
                    fundTransfer.putExtra("Balance", tvBalance.getText().toString().trim());
                    fundTransfer.putExtra("DisplayID", tvDisplayID.getText().toString().trim());
                    fundTransfer.putExtra("is_credit", isCredit);
                    fundTransfer.putExtra("is_debit", isDebit);
                    fundTransfer.putExtra("is_dmt_wallet", false);
                    fundTransfer.putExtra("BusinessName", tvBusinessName.getText().toString().trim());
                    fundTransfer.putExtra("commission_type", "");
                    fundTransfer.putExtra("commission", "");
                    fundTransfer.putExtra("is_percent", "");
                    fundTransfer.putExtra("isMemberReport", true);
                    startActivityForResult(fundTransfer, 555);
                }
            });

            ViewUtils.applyClickEffect(listItem, btnPay);
            return listItem;
        }

        @Override
        public final Filter getFilter() {
            if (filter == null) {
                filter = new MemberFilter();
            }
            return filter;
        }

        /**
         * ACTION_CALL dials at once and needs CALL_PHONE to be granted. "+91" is put before the
         * stored number, so "9876543210" becomes "tel:+919876543210".
         */
        public final void dialNumber(String phoneNumber) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:+91" + phoneNumber));
            startActivity(intent);
        }

        public final class MemberFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {
                        HashMap<String, String> map = items.get(i);
                        if (map.get("member_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(map);
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    results.count = items.size();
                    results.values = items;
                }
                return results;
            }

            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<HashMap<String, String>> filteredItems = ((ArrayList<HashMap<String, String>>) results.values);
                MemberReport.MemberAdapter adapter = new MemberReport.MemberAdapter(MemberReport.this, filteredItems);
                memberList.setAdapter(adapter);
            }
        }
    }
}

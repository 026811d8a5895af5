/*
 * Shows a searchable list of downline members fetched from the server and opens a transfer screen
 * for the member tapped. onCreate reads the credit, debit and DMT-wallet flags from the launching
 * intent and calls fetchMembers, which picks an endpoint by the DMT flag and sends the request.
 * onResult parses the JSON array into Member objects, binds them through MemberAdapter, and wires
 * the search box and item clicks. A tap starts FundTransferRequest with request code 555, and
 * onActivityResult shows a message for its "Response" extra and, on success, fetches the list
 * again.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ResultCodes;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.shreerecharge.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;

public class FundTransfer extends AppCompatActivity implements ApiResponseListener {

    public ListView listView;
    public SearchView searchView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    /**
     * The flags stay false unless the launching intent carries all three extras; isDmtWallet
     * chooses the list endpoint, while isCredit and isDebit are only forwarded to the transfer
     * screen, where they decide which funding options are offered.
     */
    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the transfer started from the member list
        if (requestCode == 555 && resultCode == RESULT_OK && data != null) {

            // Raw server reply passed back by FundTransferRequest.onResult.
            String response = data.getStringExtra("Response");

            if (response.equals(ResponseCode.SUCCESS.toString())) {
                Integer resultCode1 = ResultCodes.SUCCESS;
                AppUtils.showMessage(FundTransfer.this, getResources().getString(R.string.fund_transfer_successful));
                // Only a successful transfer reloads the list, so the balances shown pick up the
                // change.
                fetchMembers();
            } else if (response.equals(ResponseCode.INSUFFICIENT_BALANCE.toString())) {
                Integer resultCode1 = ResultCodes.WARNING;
                AppUtils.showMessage(FundTransfer.this, getResources().getString(R.string.insufficient_balance));
            } else if (response.equals(ResponseCode.FAILED.toString())) {
                Integer resultCode1 = ResultCodes.ERROR;
                AppUtils.showMessage(FundTransfer.this, getResources().getString(R.string.failed_to_transfer_fund));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = (ListView) findViewById(R.id.lvMemberList);
        searchView = (SearchView) findViewById(R.id.txtSearch);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // All three extras must be present for any of them to be read; if one is missing, every
        // flag keeps its false default, which loads the regular member list and offers no funding
        // options on the next screen.
        if (intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet")) {
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
        }

        // Keeps the keyboard hidden when the screen opens, even though the search field is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field on a tap anywhere on it, not only on its icon.
                searchView.onActionViewExpanded();
            }
        });

        // The list is filled later, when the reply reaches onResult.
        fetchMembers();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
    }

    /**
     * Sends an empty parameter map to the member-list endpoint chosen by isDmtWallet. The list is
     * hidden and the shimmer placeholder shown until onResult swaps them back.
     */
    public final void fetchMembers() {
        HashMap<String, String> fetchMembers = new HashMap<>();

        String serviceURL;
        if (isDmtWallet) {
            serviceURL = ApiUrls.DMT_MEMBER_LIST;
        } else {
            serviceURL = ApiUrls.MEMBER_LIST;
        }

        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // This activity is the listener, so the reply arrives in onResult.
        ApiCall apiCall = new ApiCall(FundTransfer.this, FundTransfer.this, serviceURL, fetchMembers, this, false);
        apiCall.send();
    }

    @Override
    public final void onResult(String result, boolean isException) {
        if (!isException) {
            listView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<Member> members = new ArrayList<>();
            try {
                JSONObject object;
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    String CustomerID = object.getString("customer_id");
                    String FirstName = object.getString("first_name");
                    String LastName = object.getString("last_name");
                    String Balance;
                    // When money_transfer_wallet_balance is present it is used instead of
                    // wallet_balance, so either balance field is handled by this one loop.
                    if (object.has("money_transfer_wallet_balance")) {
                        Balance = object.getString("money_transfer_wallet_balance");
                    } else {
                        Balance = object.getString("wallet_balance");
                    }
                    String DisplayID = object.getString("customer_display_id");
                    String businessName;
                    if (object.has("business_name")) {
                        businessName = object.getString("business_name");
                    } else {
                        businessName = "";
                    }

                    // A balance that is not a number becomes zero instead of failing the item.
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(Balance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    String commission_type;
                    if (object.has("commission_type")) {
                        commission_type = object.getString("commission_type");
                    } else {
                        commission_type = "";
                    }
                    String commission;
                    if (object.has("commission")) {
                        commission = object.getString("commission");
                    } else {
                        commission = "";
                    }
                    String is_percent;
                    if (object.has("is_percent")) {
                        is_percent = object.getString("is_percent");
                    } else {
                        is_percent = "";
                    }
                    String mobile;
                    if (object.has("mobile")) {
                        mobile = object.getString("mobile");
                    } else {
                        mobile = "";
                    }

                    // The balance is stored as a two-decimal string rounded half up: "1234.5"
                    // becomes "1234.50", "10.005" becomes "10.01", and a bad value becomes "0.00".
                    members.add(new Member(CustomerID, FirstName, LastName, balance.setScale(2, RoundingMode.HALF_UP).toPlainString(), DisplayID, businessName, commission_type, commission, is_percent, mobile));
                }

                final MemberAdapter adapter = new MemberAdapter(FundTransfer.this, members);
                listView.setAdapter(adapter);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Filtering always goes through this first adapter, whose list holds every
                        // member, even after publishResults has put a filtered adapter on the
                        // list; deleting characters therefore widens the results again.
                        adapter.getFilter().filter(s);
                        return false;
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads from the list's current adapter, which after a search is the
                        // filtered one, so the position maps to the member actually tapped.
                        Member member = (Member) listView.getItemAtPosition(position);
                        // FundTransferRequest reads the member data only if all twelve extras
                        // below are present; the mobile number is not sent.
                        Intent intent = new Intent(FundTransfer.this, FundTransferRequest.class);
                        intent.putExtra("ID", member.getID());
                        intent.putExtra("FirstName", member.getFirstName());
                        intent.putExtra("LastName", member.getLastName());
                        intent.putExtra("Balance", member.getBalance());
                        intent.putExtra("DisplayID", member.getDisplayID());
                        intent.putExtra("is_credit", isCredit);
                        intent.putExtra("is_debit", isDebit);
                        intent.putExtra("is_dmt_wallet", isDmtWallet);
                        intent.putExtra("BusinessName", member.getBusinessName());
                        intent.putExtra("commission_type", member.getCommission_type());
                        intent.putExtra("commission", member.getCommission());
                        intent.putExtra("is_percent", member.getIs_percent());
                        // Code 555 must match the check in onActivityResult.
                        startActivityForResult(intent, 555);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The empty view appears only while the list has no rows, for example after an empty
            // array or before any adapter is set.
            listView.setEmptyView(emptyView);
        } else {
            // After a failed call the placeholder is removed; the list keeps any earlier rows, or
            // shows the empty view if there are none.
            shimmerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Serializable holder for one member; every value is a string, with the balance already scaled
     * to two decimals and absent optional fields stored as "".
     */
    public static class Member implements Serializable {
        private String ID;
        private String FirstName;
        private String LastName;
        private String Balance;
        private String DisplayID;
        private String BusinessName;
        String commission_type,
                commission,
                is_percent;
        private String mobile;

        public Member(String id, String firstName, String lastName, String balance, String displayID, String businessName, String commission_type, String commission, String is_percent, String mobile) {
            ID = id;
            FirstName = firstName;
            LastName = lastName;
            Balance = balance;
            DisplayID = displayID;
            BusinessName = businessName;
            this.commission_type = commission_type;
            this.commission = commission;
            this.is_percent = is_percent;
            this.mobile = mobile;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getFirstName() {
            return FirstName;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public String getBalance() {
            return Balance;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }

        public String getDisplayID() {
            return DisplayID;
        }

        public void setDisplayID(String displayID) {
            DisplayID = displayID;
        }

        public String getBusinessName() {
            return BusinessName;
        }

        public void setBusinessName(String businessName) {
            BusinessName = businessName;
        }

        public String getCommission_type() {
            return commission_type;
        }

        public void setCommission_type(String commission_type) {
            this.commission_type = commission_type;
        }

        public String getCommission() {
            return commission;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public String getIs_percent() {
            return is_percent;
        }

        public void setIs_percent(String is_percent) {
            this.is_percent = is_percent;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    /**
     * Adapter over a fixed member list; a search never changes this list but sets a new adapter
     * holding the matches.
     */
    public final class MemberAdapter extends ArrayAdapter<Member> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<Member> members;

        public MemberAdapter(Context context, ArrayList<Member> objects) {
            super(context, R.layout.list_item_fund_transfer, objects);
            this.context = context;
            layoutResourceId = R.layout.list_item_fund_transfer;
            this.members = objects;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView txtID = (TextView) convertView.findViewById(R.id.txtID);
            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtBalance = (TextView) convertView.findViewById(R.id.txtBalance);
            TextView tvBalance = (TextView) convertView.findViewById(R.id.tvBalance);
            TextView txtBusinessName = (TextView) convertView.findViewById(R.id.txtBusinessName);
            TextView txtMobileNumber = convertView.findViewById(R.id.tvMobileNumber);
            TextView txtCall = convertView.findViewById(R.id.btnCall);

            // Business name, mobile number and call button are hidden, so each row shows only
            // display ID, full name and balance.
            txtBusinessName.setVisibility(View.GONE);

            tvBalance.setText(getResources().getString(R.string.balance) + ":");

            Member member = members.get(position);
            txtID.setText(member.getDisplayID());
            txtName.setText(member.getFirstName() + " " + member.getLastName());
            // The balance already has two decimals from onResult, e.g. "₹ 1234.50".
            txtBalance.setText("₹ " + member.getBalance());
            txtBusinessName.setText(member.getBusinessName());
            txtMobileNumber.setText(member.getMobile());

            txtMobileNumber.setVisibility(View.GONE);
            txtCall.setVisibility(View.GONE);

            return convertView;
        }

        public MemberFilter filter;

        @Override
        public final Filter getFilter() {
            if (filter == null) {
                filter = new MemberFilter();
            }
            return filter;
        }

        public final class MemberFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Member> tempList = new ArrayList<>();

                    for (int i = 0; i < members.size(); i++) {
                        Member member = members.get(i);
                        if (member.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase()) || member.getLastName().toLowerCase().contains(constraint.toString().toLowerCase()) || member.getDisplayID().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(member);
                        }
                    }
                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    results.count = members.size();
                    results.values = members;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<Member> filteredMembers = (ArrayList<Member>) results.values;
                MemberAdapter adapter = new MemberAdapter(FundTransfer.this, filteredMembers);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

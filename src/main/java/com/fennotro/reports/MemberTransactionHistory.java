/*
 * Lists the caller's members from the member-history URL, and one screen serves several flows
 * chosen by the launching intent. onCreate reads a mode flag from the intent, sets the matching
 * title and sends the request. onResult turns the JSON reply into FundTransfer.Member objects for
 * MemberAdapter. A row tap hands the member to a profit report, member edit, wallet top-up or
 * transaction history screen, and does nothing in downline mode. Search matches first name, last
 * name or display ID.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.other_services.EditMember;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import com.fennotro.other_services.FundTransfer;

/**
 * Implements only ApiResponseListener. Unlike the member report, it has no flag listener and no
 * result handling.
 */
public class MemberTransactionHistory extends AppCompatActivity implements ApiResponseListener {

    public ListView listView;
    public SearchView searchView;
    public RelativeLayout emptyView;
    /**
     * At most one flag is set, because onCreate checks the extras in a fixed order and stops at
     * the first one present. With none present, every flag stays false and rows open transaction
     * history.
     */
    public Boolean isProfitReport = false, isEditMember = false, isWalletTopupReport = false, isMyDownlineReport = false;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onResult(String result, boolean isError) {
        // The views are swapped on every reply; the members are read only when isError is false.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<FundTransfer.Member> members = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    // All five keys are required: a missing one throws, the catch logs it, and
                    // only the members parsed before it are kept.
                    String customer_id = object.getString("customer_id");
                    String first_name = object.getString("first_name");
                    String last_name = object.getString("last_name");
                    String balance = object.getString("wallet_balance");
                    String customerDisplayId = object.getString("customer_display_id");

                    BigDecimal bBalance;
                    try { bBalance = new BigDecimal(balance); } catch (Exception ex) { bBalance = BigDecimal.ZERO; }

                    // The balance is formatted like "12.345" to "12.35"; a bad value becomes
                    // "0.00". The five trailing fields are empty strings.
                    FundTransfer.Member member = new FundTransfer.Member(customer_id, first_name, last_name,
                            bBalance.setScale(2, RoundingMode.HALF_UP).toPlainString(), customerDisplayId, "", "", "", "", "");
                    members.add(member);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter and query listener are bound on each successful reply.
            MemberAdapter adapter = new MemberAdapter(this, members);
            listView.setAdapter(adapter);

            searchView.setOnQueryTextListener(new MemberTransactionQueryListener(adapter));
        }
        // With no adapter or zero members, the ListView shows emptyView.
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = (ListView) findViewById(R.id.lvMembers);
        searchView = (SearchView) findViewById(R.id.txtSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        Intent parent = getIntent();
        if(parent.hasExtra("isProfitReport")) {
            isProfitReport = parent.getBooleanExtra("isProfitReport", false);
            getSupportActionBar().setTitle(R.string.member_profit_report);
        } else if(parent.hasExtra("isEditMember")) {
            isEditMember = parent.getBooleanExtra("isEditMember", false);
            getSupportActionBar().setTitle(R.string.select_member);
        } else if (parent.hasExtra("isWalletTopupReport")) {
            isWalletTopupReport = parent.getBooleanExtra("isWalletTopupReport", false);
            getSupportActionBar().setTitle(R.string.member_wallet_topup);
        } else if (parent.hasExtra("isMyDownlineReport")) {
            isMyDownlineReport = parent.getBooleanExtra("isMyDownlineReport", false);
            getSupportActionBar().setTitle(R.string.my_downline);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // The shimmer shows until onResult swaps the views back. The request is sent only here, so
        // the list is loaded once per activity creation.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();

        ApiCall history = new ApiCall(this, this, ApiUrls.MEMBER_HISTORY, data, this, Boolean.FALSE);
        history.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An inner class, so row clicks can read the activity's mode flags. members is the list the
     * adapter was built with.
     */
    public final class MemberAdapter extends ArrayAdapter<FundTransfer.Member> {
        public Context context;
        public ArrayList<FundTransfer.Member> members;
        public int layoutResID;
        public MemberAdapter.MemberFilter filter;

        public MemberAdapter(Context context, ArrayList<FundTransfer.Member> members) {
            super(context, R.layout.member_list_view, members);
            this.context = context;
            this.members = members;
            this.layoutResID = R.layout.member_list_view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for each position. The shown name joins first and last name
            // with a space.
            View listItem = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView tvMember = (TextView) listItem.findViewById(R.id.tvMemberName);
            TextView tvDisplayID = (TextView) listItem.findViewById(R.id.tvDisplayID);
            ImageView call = (ImageView) listItem.findViewById(R.id.ivCall);

            final FundTransfer.Member member = members.get(position);

            tvMember.setText(member.getFirstName() + " " + member.getLastName());
            tvDisplayID.setText(member.getDisplayID());

            // In downline mode the call icon is hidden and row taps do nothing.
            if(isMyDownlineReport) {
                call.setVisibility(View.GONE);
            }

            // The target screen follows the same priority as onCreate: profit report, edit member,
            // wallet top-up, downline (no action), otherwise transaction history details. Each
            // screen receives the member under the "Details" extra.
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent next = null;
                    if(isProfitReport) {
                        next = new Intent(context, MemberProfitReport.class);
                        // FundTransfer.Member goes into the intent as an extra, so it must stay Serializable or
                        // Parcelable.
                        next.putExtra("Details", member);
                    } else if(isEditMember) {
                        next = new Intent(context, EditMember.class);
                        next.putExtra("Details", member);
                    } else if (isWalletTopupReport) {
                        next = new Intent(context, WalletTopup.class);
                        next.putExtra("Details", member);
                    } else if (isMyDownlineReport) {
                        return;
                    } else {
                        next = new Intent(context, MemberTransactionHistoryDetails.class);
                        next.putExtra("Details", member);
                    }
                    startActivity(next);
                }
            });

            ViewUtils.applyClickEffect(listItem);
            return listItem;
        }

        @Override
        public final Filter getFilter() {
            if (filter == null) {
                filter = new MemberAdapter.MemberFilter();
            }
            return filter;
        }

        public final class MemberFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<FundTransfer.Member> tempList = new ArrayList<>();

                    for (int i = 0; i < members.size(); i++) {
                        FundTransfer.Member member = members.get(i);
                        if (member.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase())
                                || member.getLastName().toLowerCase().contains(constraint.toString().toLowerCase())
                                || member.getDisplayID().toLowerCase().contains(constraint.toString().toLowerCase())) {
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

            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<FundTransfer.Member> filteredMembers = ((ArrayList<FundTransfer.Member>) results.values);
                MemberAdapter adapter = new MemberAdapter(MemberTransactionHistory.this, filteredMembers);
                listView.setAdapter(adapter);
            }
        }
    }
}

/*
 * Lists the user's disputes and opens the form for raising a new one. loadDisputes posts to the
 * dispute list endpoint, adding dispute_type when the screen was opened for DMT. onResult turns
 * the JSON array into DisputeItem objects, which DisputeSummaryAdapter displays. The add button
 * starts Dispute for a result with request code 1234 and passes the same isDMT flag; when that
 * screen returns RESULT_OK, the list is fetched again. The first load passes false to ApiCall
 * while the shimmer is showing, and reloads pass true.
 */
package com.fennotro.other_services;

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

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.RequestType;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;

public class DisputeSummary extends AppCompatActivity implements ApiResponseListener {

    public ListView listView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    public FloatingActionButton addButton;
    public Boolean isDmt = false;

    /**
     * The flag goes straight to ApiCall; the first load passes false because the shimmer already
     * covers the list.
     */
    public final void loadDisputes(Boolean isProgressBar) {
        HashMap<String, String> data = new HashMap<>();
        if (isDmt) {
            data.put("dispute_type", AppUtils.encode("2"));
        }

        new ApiCall(DisputeSummary.this, this, ApiUrls.DISPUTE_LIST, data, this, isProgressBar).send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute_summary);

        getSupportActionBar().setTitle(R.string.raise_dispute_summary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        listView = findViewById(R.id.lvDisputeList);
        addButton = findViewById(R.id.fabDispute);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadDisputes(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisputeSummary.this, Dispute.class);
                // Passing isDMT on keeps a new dispute of the same type as the disputes listed
                // here.
                intent.putExtra("isDMT", isDmt);
                startActivityForResult(intent, 1234);
            }
        });

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only for this screen's request code and a successful raise; a cancelled form
        // leaves the list as it is.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            loadDisputes(true);
        }
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        // The shimmer is swapped for the list on every reply, so a failed load does not leave the
        // placeholder running.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!hasError) {
            ArrayList<DisputeItem> arrayList = new ArrayList<>();
            DisputeItem item;
            try {
                // Any missing key or malformed reply throws JSONException, which ends the loop;
                // items built before that point are still shown.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    String disputeId = object.getString("dispute_id");
                    String disputeMessage = object.getString("dispute_message");
                    String status = object.getString("status");
                    String adminRemark = object.getString("admin_remark");
                    String rawDate = object.getString("dispute_date");

                    String date = "";
                    try {
                        // Converts the server's 24-hour, year-first timestamp into a day-first,
                        // 12-hour form with an AM/PM marker. A timestamp that fails to parse
                        // leaves the date empty instead of dropping the item.
                        Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rawDate);
                        date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(dt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Rows with a number key show that value as it is; otherwise the transaction
                    // ID gets a label, so a txn_id of 123 becomes Tx. ID 123.
                    String transactionId = object.has("number")
                            ? object.getString("number")
                            : ("Tx. ID " + object.getString("txn_id"));

                    item = new DisputeItem(transactionId, disputeMessage, status, adminRemark, date);
                    arrayList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DisputeSummaryAdapter adapter = new DisputeSummaryAdapter(this, arrayList);
            listView.setAdapter(adapter);
        }
        // With no adapter after an error, or an empty list, the empty view takes the list's place.
        listView.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds one row's display strings, which onResult has already formatted.
     */
    public final class DisputeItem {
        public String transactionId, message, status, adminRemark, date;

        public DisputeItem(String transactionId, String message, String status, String adminRemark, String date) {
            this.transactionId = transactionId;
            this.message = message;
            this.status = status;
            this.adminRemark = adminRemark;
            this.date = date;
        }
    }

    public final class DisputeSummaryAdapter extends ArrayAdapter<DisputeItem> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<DisputeItem> items;
        
        public DisputeSummaryAdapter(Context context, ArrayList<DisputeItem> items) {
            super(context, R.layout.list_item_dispute, items);

            this.context = context;
            this.layoutResourceId = R.layout.list_item_dispute;
            this.items = items;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call; the view argument is not used.
            View v = inflater.inflate(layoutResourceId, null);

            TextView tvTransId = v.findViewById(R.id.tvTransactionID);
            TextView tvStatus = v.findViewById(R.id.tvStatus);
            TextView tvDateTime = v.findViewById(R.id.tvDate);
            TextView tvMessage = v.findViewById(R.id.tvMessage);
            TextView tvAdminRemark = v.findViewById(R.id.tvAdminRemark);

            DisputeItem disputeItem = items.get(position);

            tvTransId.setText(disputeItem.transactionId);
            tvDateTime.setText(disputeItem.date);
            tvMessage.setText(disputeItem.message);
            // The remark is prefixed with the localised admin_remark label and a colon.
            tvAdminRemark.setText(getResources().getString(R.string.admin_remark) + ": " + disputeItem.adminRemark);

            // Status is matched case-insensitively against the RequestType names. Processed shows
            // green, processing and pending show yellow, and any other value leaves the status
            // text and color as the layout defines them.
            if (disputeItem.status.equalsIgnoreCase(RequestType.PROCESSED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.processed);
            } else if (disputeItem.status.equalsIgnoreCase(RequestType.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (disputeItem.status.equalsIgnoreCase(RequestType.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }

            return v;
        }
    }
}

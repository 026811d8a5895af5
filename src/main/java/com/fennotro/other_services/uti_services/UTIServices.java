/*
 * Shows a user's PSA status and a paged history of coupon transactions. On creation it reads
 * intent flags that gate the register and coupon buttons, asks for PSA details (applied through
 * showPsaDetails), and starts a refresh. Paging is a two-step chain that uses requestType as the
 * dispatch key for the shared onResult. refresh asks for a total count, that reply calls
 * loadHistory, and each history reply appends rows and sets loadedOffset, which the next
 * loadHistory sends as its offset. An OK result from the coupon screen restarts the chain from
 * offset zero.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.shreerecharge.R;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.DataList;
import recycler.ListAdapter;


import paging.Paginator;
import paging.RowClickListener;

import psa.PsaDetailsListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import request.UtiStatusRequest;

/**
 * Implements PsaDetailsListener for the status reply and ApiResponseListener for the count and
 * history replies; both callbacks update the same views.
 */
public class UTIServices extends AppCompatActivity implements PsaDetailsListener, ApiResponseListener {

    public Button registerButton;
    public FloatingActionButton couponFab;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView recyclerView;
    public LinearLayout detailsLayout;
    public TextView psaIdText, hardCopyPendingText, hardCopySubmittedText;
    /**
     * Both flags stay false unless the intent carries both extras, so the coupon button can only
     * appear when the screen was launched with uti_coupon true.
     */
    public Boolean registrationFlag = false, couponFlag = false;
    /**
     * Holds an empty string until a status "2" reply arrives; the coupon screen receives whatever
     * value is held here at click time.
     */
    public String psaId = "";

    public ListAdapter listAdapter;
    public Paginator paginator;
    public DataList<CouponTransaction> transactions = new DataList<>();
    /**
     * requestType names the reply onResult should expect next. Count and history are 1 and 2, and
     * the initial 0 matches neither branch, so a successful reply arriving before refresh sets it
     * changes nothing.
     */
    public Integer requestType = 0, countRequestType = 1, historyRequestType = 2;
    /**
     * loadedOffset is the number of rows held and is sent as the next page's offset; totalCount is
     * the server's count, used to stop paging.
     */
    public int loadedOffset = 0, totalCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiservices);

        getSupportActionBar().setTitle(R.string.uti_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        registerButton = findViewById(R.id.btnRegisterUTI);
        couponFab = findViewById(R.id.fabApplyCoupon);
        emptyView = findViewById(R.id.empty_view);
        shimmerView = findViewById(R.id.shimmerCouponView);
        recyclerView = findViewById(R.id.rvCoupons);
        detailsLayout = findViewById(R.id.detailsLayout);
        psaIdText = findViewById(R.id.tvPSAID);
        hardCopyPendingText = findViewById(R.id.tvHardCopyPending);
        hardCopySubmittedText = findViewById(R.id.tvHardCopySubmitted);
        // The details stay hidden until showPsaDetails receives status "2".
        detailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // If either extra is missing, neither flag is read and the register button keeps the
        // visibility set in the layout.
        if (intent.hasExtra("uti_registration") && intent.hasExtra("uti_coupon")) {
            registrationFlag = intent.getBooleanExtra("uti_registration", false);
            couponFlag = intent.getBooleanExtra("uti_coupon", false);

            if (registrationFlag) {
                registerButton.setVisibility(View.VISIBLE);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        }

        couponFab.setOnClickListener(v -> {
            Intent i = new Intent(UTIServices.this, ApplyCoupon.class);
            i.putExtra("psa_id", psaId);
            // Request code 1234 is matched in onActivityResult so the list refreshes after a
            // coupon is applied.
            startActivityForResult(i, 1234);
        });

        // Load PSA Details
        new UtiStatusRequest(this, UTIServices.this, new HashMap<>(), UTIServices.this).send();
        ViewUtils.applyClickEffect(registerButton, couponFab);
        recyclerView.setEmptyView(emptyView);
        // refresh starts the count-then-history chain; the PSA status request sent just before it
        // goes through a separate listener method.
        refresh();
    }

    @Override
    public final void showPsaDetails(String status, String psaId, String pendingRequests, String confirmedRequests) {
        // Only status "2" fills in and shows the details; any other status hides the coupon button
        // and leaves the details hidden.
        if (status.equals("2")) {
            this.psaId = psaId;
            registerButton.setVisibility(View.GONE);

            // The coupon button needs both an active status and the coupon flag from the intent.
            if (couponFlag) {
                couponFab.setVisibility(View.VISIBLE);
            }

            psaIdText.setText(this.psaId);
            hardCopyPendingText.setText(pendingRequests);
            hardCopySubmittedText.setText(confirmedRequests);
            detailsLayout.setVisibility(View.VISIBLE);
        } else {
            couponFab.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(countRequestType) == 0) {
                // count stays 0 if the reply lacks "count" or its value is not an integer, for
                // example "35.0". With totalCount 0, the exact-match test below holds only when no
                // rows are held, so paging then ends when a page comes back empty.
                Integer count = 0;
                try {
                    JSONObject mainObj = new JSONObject(result);
                    String countText = mainObj.getString("count");
                    try {
                        count = Integer.parseInt(countText);
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                // The history request is chained after the count so that totalCount is already set
                // when the first page is compared against it.
                loadHistory();
            } else if (requestType.compareTo(historyRequestType) == 0) {
                // The try wraps the whole loop. A row missing a key stops parsing there: if row 3
                // fails, rows 0 to 2 are still kept.
                List<CouponTransaction> data = new ArrayList<>();
                try {
                    JSONArray mainArr = new JSONArray(result);
                    for (int i = 0; i < mainArr.length(); i++) {
                        JSONObject obj = mainArr.getJSONObject(i);
                        String quantity = obj.getString("quantity");
                        String charges = obj.getString("charges");
                        String remark = obj.getString("remark");
                        String createdAt = obj.getString("created_at");
                        data.add(new CouponTransaction(quantity, charges, createdAt, remark));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Offset 0 means this is the first page after a refresh. The adapter, the list and
                // the paginator are rebuilt so that rows from an earlier refresh are dropped.
                if (loadedOffset == 0) {
                    listAdapter = new ListAdapter();
                    recyclerView.setAdapter(listAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);

                    transactions = new DataList<>();
                    transactions.addAll(data);

                    CouponAdapter transactionAdapter = new CouponAdapter();
                    listAdapter.setItemAdapter(transactionAdapter);
                    listAdapter.setItems(transactions);
                    paginator = new Paginator(this, recyclerView);
                    listAdapter.setLoadMoreListener(paginator);
                    listAdapter.setRowClickListener(new RowClickListener(UTIServices.this));
                } else {
                    // Later pages are appended to the same list the adapter already holds, then
                    // the paginator is told the load finished before the redraw.
                    transactions.addAll(data);
                    paginator.finishLoading();
                    listAdapter.notifyDataSetChanged();
                }

                // The next offset comes from the number of rows held: two pages of 10 rows give
                // offset 20.
                loadedOffset = transactions.size();

                recyclerView.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);

                // Paging stops on an exact match or once a page adds no rows. With totalCount 35,
                // loading stops once 35 rows are held.
                if (data.isEmpty() || loadedOffset == totalCount) {
                    paginator.markEnd();
                }
            }
        } else {
            // On error the list is just revealed; requestType is left unchanged and no request is
            // retried.
            recyclerView.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    // Function to Refresh the List
    public final void refresh() {
        // Resetting the offset to zero sends the next history reply through the first-page branch,
        // which replaces the list.
        loadedOffset = 0;
        totalCount = 0;

        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Set before sending so the count reply is dispatched to the count branch.
        requestType = countRequestType;
        new ApiCall(UTIServices.this, UTIServices.this, ApiUrls.UTI_COUNT, new HashMap<>(), UTIServices.this, false).send();
    }

    // Function to Load the List
    public final void loadHistory() {
        requestType = historyRequestType;
        HashMap<String, String> params = new HashMap<>();
        // The offset is sent as a string passed through AppUtils.encrypt.
        params.put("offset", AppUtils.encrypt(String.valueOf(loadedOffset)));
        new ApiCall(this, this, ApiUrls.UTI_HISTORY, params, this, false).send();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the coupon screen refreshes; a cancelled one keeps the current
        // list.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            refresh();
        }
    }

    // Coupon Transaction History Data Holder
    public final class CouponTransaction {

        /**
         * Values are kept as the raw strings from the reply; parsing and formatting happen in the
         * adapter's bind.
         */
        public String quantity, charges, remark, createdAt;

        /**
         * Takes createdAt before remark, unlike the field order; the caller in onResult passes
         * them in this order.
         */
        public CouponTransaction(String quantity, String charges, String createdAt, String remark) {
            this.quantity = quantity;
            this.charges = charges;
            this.createdAt = createdAt;
            this.remark = remark;
        }
    }

    // Coupon Transaction History Adapter
    public final class CouponAdapter extends BaseRecyclerAdapter {

        public int layoutId = R.layout.uti_coupon_view;

        @Override
        public final boolean matches(Object item) {
            return (item instanceof CouponTransaction);
        }

        @Override
        public final BaseViewHolder createViewHolder(ViewGroup parent) {
            // Each row inflates uti_coupon_view and wraps it in a CouponViewHolder, which bind
            // later casts back.
            return new CouponViewHolder(inflate(parent, layoutId));
        }

        @Override
        public final void bind(BaseViewHolder viewHolder, Object itemData) {

            CouponViewHolder holder = (CouponViewHolder) viewHolder;
            CouponTransaction data = (CouponTransaction) itemData;

            // Set Quantity
            holder.quantityText.setText(data.quantity);

            // Set Charges
            BigDecimal amt;
            try {
                // A charge that is not a number is shown as 0. stripTrailingZeros with
                // toPlainString turns "150.00" into "150" and "1.50" into "1.5", and gives "100"
                // rather than exponent form for "100.00".
                amt = new BigDecimal(data.charges);
            } catch (Exception e) {
                amt = BigDecimal.ZERO;
            }
            holder.chargesText.setText(amt.stripTrailingZeros().toPlainString());

            // Set Date & Time
            String dateText = "";
            try {
                // Turns a 24-hour "yyyy-MM-dd HH:mm:ss" timestamp into day-first, 12-hour form
                // with an AM/PM marker, using the default locale. A value that can't be parsed
                // leaves the date blank.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.createdAt);
                dateText = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.dateText.setText(dateText);

            // Set Remark
            holder.remarkText.setText(data.remark);
        }

        // Coupon Transaction History View Holder
        public final class CouponViewHolder extends BaseViewHolder<CouponTransaction> {

            public TextView quantityText, chargesText, dateText, remarkText;

            public CouponViewHolder(View itemView) {
                super(itemView);
                quantityText = itemView.findViewById(R.id.tvQuantity);
                chargesText = itemView.findViewById(R.id.tvCharges);
                dateText = itemView.findViewById(R.id.tvDate);
                remarkText = itemView.findViewById(R.id.tvRemark);
            }
        }
    }

    public void onRegisterUTIClick(View v) {
        // Opened without a result request, so returning from registration does not refresh this
        // screen.
        Intent i = new Intent(UTIServices.this, UTIRegistration.class);
        startActivity(i);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

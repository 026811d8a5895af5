/*
 * Lists the user's orders for one status at a time and loads more as the list scrolls. Checking a
 * status chip resets offset and totalCount, sets statusFilter, shows the shimmer and sends an
 * order-count request through OrderCountRequest, which gets this activity as its callback.
 * loadOrders requests a page starting at offset for the current status and passes the reply to
 * onResult only while the status and offset it was sent with are still current. onResult either
 * builds a new adapter for a first page or appends a later one, moves offset to the number of
 * orders loaded and marks the end of paging when nothing more is expected.
 */
package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import app.shop.ui.OrderCountRequest;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.shreerecharge.R;

import app.ui.OrdersAdapterObserver;
import app.ui.OrdersLoadMoreListener;

import app.shop.ui.OrderAdapter;
import app.shop.ui.Order;
import shop.OrderStatus;
import shop.OrdersCallback;
import shop.RequestType;

import recycler.DataList;
import recycler.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;
import app.core.ApiUrls;

public class OrdersActivity extends AppCompatActivity implements OrdersCallback, ApiResponseListener {

    public Chip chipPending, chipDelivered, chipCancelled;
    public ShimmerFrameLayout shimmerView;
    /**
     * offset is how many orders are loaded and is sent as the start of the next page; totalCount
     * is reset to 0 on every chip change and compared with offset to stop paging.
     */
    public int offset = 0, totalCount = 0;
    public EmptyRecyclerView ordersList;
    /**
     * Starts at 0 and becomes an OrderStatus value when a chip is checked.
     */
    public Integer statusFilter = 0;
    public DataList<Order> orderList = new DataList<>();
    public ChipGroup statusChips;
    public ListAdapter adapter;
    /**
     * Created with each first page; onResult calls finishLoading after appending a page and
     * markEnd when paging is over.
     */
    public OrdersLoadMoreListener pagingHelper;

    public void loadOrders() {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("offset", AppUtils.encode(String.valueOf(offset)));
        hash.put("status", AppUtils.encode(statusFilter.toString()));
        // Snapshots of the request's status and offset, so a late reply for an older filter or
        // page can be recognised and dropped.
        final Integer requestStatus = statusFilter;
        final int requestOffset = offset;
        ApiResponseListener listener = new ApiResponseListener() {
            @Override
            public void onResult(String result, boolean isError) {
                // For example, if a pending page at offset 20 is in flight when the user picks
                // delivered, the chip listener sets offset to 0 and changes the status, so that
                // reply is dropped.
                if (requestStatus.equals(statusFilter) && requestOffset == offset) {
                    OrdersActivity.this.onResult(result, isError);
                }
            }
        };
        ApiCall apiCall = new ApiCall(OrdersActivity.this, OrdersActivity.this, ApiUrls.ORDERS, hash, listener, false);
        apiCall.send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            ArrayList<Order> ordersArrayList = new ArrayList<>();
            try {
                // The reply must be a top-level JSON array; a parse failure leaves a partial or
                // empty page that is still applied below.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("order_id");
                    String number = jsonObject.getString("order_number");
                    String date = jsonObject.getString("order_date");
                    String status = jsonObject.getString("order_status");
                    String amount = jsonObject.getString("total_amount");
                    ordersArrayList.add(new Order(id, number, date, status, amount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A page sent with offset 0 rebuilds everything, including orderList, the adapter,
            // layout manager, paging listener and data observer, so orders from the previous
            // filter are dropped.
            if (offset == 0) {
                adapter = new ListAdapter();
                ordersList.setAdapter(adapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                ordersList.setHasFixedSize(true);
                ordersList.setLayoutManager(layoutManager);

                orderList = new DataList<>();
                orderList.addAll(ordersArrayList);
                OrderAdapter orderAdapter = new OrderAdapter(this, this);
                adapter.setItemAdapter(orderAdapter);
                adapter.setItems(orderList);
                pagingHelper = new OrdersLoadMoreListener(OrdersActivity.this, ordersList);
                adapter.setLoadMoreListener(pagingHelper);
                adapter.registerAdapterDataObserver(new OrdersAdapterObserver(this));

            } else {

                // Later pages are appended to the same list, and the paging listener is told the
                // load has finished before the adapter refreshes.
                orderList.addAll(ordersArrayList);
                pagingHelper.finishLoading();
                adapter.notifyDataSetChanged();
            }

            // For example, a first page of 10 orders moves offset to 10, and the next request asks
            // for orders from 10 onward.
            offset = orderList.size();
            ordersList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);

            // Paging ends on exact equality or once a page adds no orders. With totalCount at 0,
            // an empty first page also marks the end.
            if (ordersArrayList.isEmpty() || offset == totalCount) {
                pagingHelper.markEnd();
            }
        } else {
            // On an error only the views are restored; the list, offset and paging state are left
            // unchanged.
            ordersList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 9876 checks the cancelled chip, which fires the chip
        // listener and loads cancelled orders from offset 0 if that chip was not already checked.
        if ((requestCode == 9876) && (resultCode == RESULT_OK)) {
            chipCancelled.setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        getSupportActionBar().setTitle(R.string.orders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        statusChips = findViewById(R.id.chipGroup);

        chipPending = findViewById(R.id.chipPending);
        chipDelivered = findViewById(R.id.chipDelivered);
        chipCancelled = findViewById(R.id.chipCancelled);
        ordersList = findViewById(R.id.rvOrders);
        shimmerView = findViewById(R.id.shimmer_orders_view);

        RelativeLayout emptyView = findViewById(R.id.empty_view);
        // EmptyRecyclerView is given the view to show when the list has no orders.
        ordersList.setEmptyView(emptyView);

        statusChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, final int checkedId) {

                // Resetting both values makes the next page a first page and clears the previous
                // filter's total.
                offset = 0;
                totalCount = 0;
                // If the checked id matches none of the three chips, statusFilter keeps its
                // previous value and the request is still sent.
                Chip chip = group.findViewById(checkedId);
                if (chip == chipPending) {
                    statusFilter = OrderStatus.PENDING;
                } else if (chip == chipDelivered) {
                    statusFilter = OrderStatus.DELIVERED;
                } else if (chip == chipCancelled) {
                    statusFilter = OrderStatus.CANCELLED;
                }

                shimmerView.setVisibility(View.VISIBLE);
                ordersList.setVisibility(View.GONE);

                // OrderCountRequest holds the context, activity, this activity as its callback,
                // showProgress false and the chosen status; the call below reads those fields
                // back.
                OrderCountRequest requestListener = new OrderCountRequest(OrdersActivity.this, OrdersActivity.this, OrdersActivity.this, false, statusFilter);
                HashMap<String, String> hash = new HashMap<>();
                hash.put("type", AppUtils.encode(RequestType.ORDERS.toString()));
                hash.put("status", AppUtils.encode(requestListener.status.toString()));
                ApiCall apiCall = new ApiCall(requestListener.context, requestListener.activity, ApiUrls.ORDER_COUNT, hash, requestListener, requestListener.showProgress);
                apiCall.send();
            }
        });

        // Checking pending fires the listener registered above, which does the first load, so this
        // line must come after that registration.
        chipPending.setChecked(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

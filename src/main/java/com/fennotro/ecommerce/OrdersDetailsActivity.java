/*
 * Fetches one order, renders it, and keeps it current after actions. onCreate sends two requests:
 * the order-details call through ApiCall, whose reply reaches onResult, and a
 * ServerResponseHandler request. onResult fills the header, decides from the status whether cancel
 * and return controls appear, and rebuilds the product rows. updateCartQuantity, called back after
 * a cancel, marks the result OK and calls loadOrderDetails again, so onResult runs once more over
 * the same views.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.payment.response.ServerResponseHandler;
import app.shop.ui.CartListener;
import app.ui.OrderActionClickListener;
import app.ui.OrderProductClickListener;
import app.ui.OrderTrackingSheet;
import app.ui.ReturnOrderClickListener;
import shop.OrderStatus;

/**
 * One order (extra "OrderID"): its number, date, status, total and products. An order not yet
 * delivered or cancelled can be cancelled; a delivered product can be returned; the tracking sheet
 * shows the status history. After a change the order is loaded again and the orders list is told
 * (result OK) so it can show it under its new status.
 */
public class OrdersDetailsActivity extends AppCompatActivity implements ApiResponseListener, CartListener {

    /**
     * Every reload and every cancel or return listener uses this id.
     */
    public String orderId = "";
    public TextView orderNumberText, orderDateText, statusText, totalText, chargesText;
    public LinearLayout productsLayout;
    public View cancelView, trackView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        getSupportActionBar().setTitle(R.string.order_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        orderNumberText = findViewById(R.id.tvOrderID);
        orderDateText = findViewById(R.id.tvOrderDate);
        statusText = findViewById(R.id.tvStatus);
        totalText = findViewById(R.id.tvTotalAmount);
        chargesText = findViewById(R.id.tvCharges);
        productsLayout = findViewById(R.id.llProducts);
        cancelView = findViewById(R.id.cancelView);
        trackView = findViewById(R.id.trackView);

        Intent intent = getIntent();
        if (intent.hasExtra("OrderID")) {
            orderId = intent.getStringExtra("OrderID");
            loadOrderDetails();
            // The cancellation charge, shown on the cancel button (any mode but 2-5 asks for it)
            new ServerResponseHandler(this, this, this, Boolean.FALSE, 1).execute();
        }
    }

    /**
     * Called from onCreate and again from updateCartQuantity; each reply rebuilds the screen in
     * onResult.
     */
    public void loadOrderDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", AppUtils.encode(orderId));
        new ApiCall(this, this, ApiUrls.ORDER_DETAILS, params, this, true).send();
    }

    /**
     * The reply is {order_id, order_number, order_date, order_status, total_amount, delivered_date,
     * products[{product_id, product_details_id, product_name, image, size, unit_name, quantity,
     * amount}], status_history[{order_status, status_date}]}.
     */
    @Override
    public void onResult(String result, boolean error) {
        // On error the screen keeps whatever it last showed, which is blank on the first load.
        if (error) {
            return;
        }
        // A missing required field makes getString or getJSONArray throw and aborts the rest.
        // Views already set before the failing field keep their new values.
        try {
            JSONObject order = new JSONObject(result);
            String status = order.getString("order_status");
            final String orderDate = order.getString("order_date");
            // delivered_date may be absent; the tracking sheet then gets an empty string.
            final String deliveredDate = order.optString("delivered_date", "");
            // optJSONArray gives null when status_history is missing or not an array, so the sheet
            // gets an empty array instead.
            final JSONArray statusHistory = order.optJSONArray("status_history") == null ? new JSONArray() : order.getJSONArray("status_history");

            orderNumberText.setText(order.getString("order_number"));
            orderDateText.setText(orderDate);
            statusText.setText(OrderStatus.getLabel(this, status));
            totalText.setText(order.getString("total_amount"));

            // Statuses are compared with the enum constants' toString text. For example, a status
            // equal to OrderStatus.DELIVERED.toString() makes delivered true and open false, which
            // hides cancel and shows return on every row.
            boolean delivered = status.equals(OrderStatus.DELIVERED.toString());
            boolean open = !delivered && !status.equals(OrderStatus.CANCELLED.toString());
            cancelView.setVisibility(open ? View.VISIBLE : View.GONE);
            // The listener is replaced on each load, so it always refers to the current order id.
            // It is set even while the view is hidden.
            cancelView.setOnClickListener(new OrderActionClickListener(this, orderId));
            // The dates and history are captured as final locals, so the sheet shows the values
            // from the load that set this listener.
            trackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new OrderTrackingSheet(OrdersDetailsActivity.this, orderDate, deliveredDate, statusHistory).showTrackingSheet();
                }
            });

            // Without this clear, a reload after a cancel would list each product twice.
            productsLayout.removeAllViews();
            JSONArray products = order.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                View row = LayoutInflater.from(this).inflate(R.layout.order_product_view, null);
                ImageView image = row.findViewById(R.id.ivProductImage);
                TextView nameText = row.findViewById(R.id.tvProductName);
                TextView variantText = row.findViewById(R.id.tvProductVariant);
                TextView quantityText = row.findViewById(R.id.tvQuantity);
                TextView amountText = row.findViewById(R.id.tvAmount);
                View returnView = row.findViewById(R.id.returnView);

                // Size and unit are joined with a space, so size 500 and unit g give "500 g". The
                // same string goes to the return listener.
                String variant = product.getString("size") + " " + product.getString("unit_name");
                AppUtils.loadImage(this, image, product.getString("image"));
                nameText.setText(product.getString("product_name"));
                variantText.setText(variant);
                quantityText.setText(product.getString("quantity"));
                amountText.setText(product.getString("amount"));

                row.setOnClickListener(new OrderProductClickListener(this, product.getString("product_id")));
                // Return is offered only when the whole order is delivered, and then for every
                // product alike.
                returnView.setVisibility(delivered ? View.VISIBLE : View.GONE);
                // The row's quantity and amount views are handed to the listener along with the
                // product_details_id that identifies the returned variant.
                returnView.setOnClickListener(new ReturnOrderClickListener(this, orderId, product.getString("product_details_id"),
                        product.getString("image"), product.getString("product_name"), quantityText, amountText, variant));
                productsLayout.addView(row);
            }
        } catch (Exception e) {
            // Parse errors are only logged, so the user may see a partly filled screen.
            e.printStackTrace();
        }
    }

    /** Shows the charges of a return or cancellation, e.g. "₹20" or "5%". */
    public void showCharges(String charges) {
        chargesText.setText(charges);
    }

    /**
     * The reply to the order action (cancel) sent by OrderActionClickListener: the order is loaded
     * again and the orders list told that it changed.
     */
    @Override
    public void updateCartQuantity(String total, String priceWithGST, String deliveryCharge, String totalCartValue) {
        // setResult comes before the reload, so going back reports RESULT_OK whether or not the
        // reload succeeds. The four cart values are ignored.
        setResult(RESULT_OK);
        loadOrderDetails();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Recycler adapter that renders Order items into order_view rows and opens an order details screen
 * when a row is tapped. matches accepts only Order objects, createViewHolder inflates the layout
 * and wires up the views, and bind fills the texts from an Order. Each row keeps the order's id in
 * a TextView, and the click handler reads the id back from that view. So bind must have run on a
 * holder before a tap can pass the right id to the details screen.
 */
package app.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;


import com.fennotro.ecommerce.OrdersDetailsActivity;
import shop.OrderStatus;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.util.InputUtils;

public final class OrderAdapter extends BaseRecyclerAdapter {
    public final class OrderViewHolder extends BaseViewHolder<Order> {
        public TextView statusText, orderIdText, orderDateText, totalPriceText, idText;

        public OrderViewHolder(View view) {
            super(view);

            statusText = view.findViewById(R.id.tvStatus);
            orderIdText = view.findViewById(R.id.tvOrderID);
            orderDateText = view.findViewById(R.id.tvOrderDate);
            totalPriceText = view.findViewById(R.id.tvTotalPrice);
            idText = view.findViewById(R.id.tvID);

            // The tap reads the id from idText rather than from a stored Order, so it follows
            // whichever item was last bound to this recycled holder. The details screen's result
            // comes back to activity under request code 9876.
            view.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                Intent orderDetailsIntent = new Intent(context, OrdersDetailsActivity.class);
                InputUtils.putTextExtra(idText, orderDetailsIntent, "OrderID");
                activity.startActivityForResult(orderDetailsIntent, 9876);
            } });
        }
    }

    /**
     * context builds the details Intent and the status label, while activity starts the details
     * screen so that activity receives its result.
     */
    public Context context;
    public Activity activity;
    public int layoutId;

    public OrderAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        layoutId = R.layout.order_view;
    }

    @Override
    public final boolean matches(Object item) { return item instanceof Order; }

    @Override
    public final BaseViewHolder createViewHolder(ViewGroup viewGroup) {
        return new OrderViewHolder(inflate(viewGroup, layoutId));
    }

    @Override
    public final void bind(BaseViewHolder baseViewHolder, Object o) {
        OrderViewHolder orderViewHolder = (OrderViewHolder) baseViewHolder;
        Order order = (Order) o;

        orderViewHolder.idText.setText(order.id);
        orderViewHolder.orderIdText.setText(order.orderId);
        orderViewHolder.statusText.setText(OrderStatus.getLabel(context, order.status));
        orderViewHolder.totalPriceText.setText(order.totalPrice);

        // If orderDate does not parse as year-month-day, date stays empty and the row shows a
        // blank date. A parsed value is rewritten as two-digit day, month and year separated by
        // dashes.
        String date = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date oldDate = simpleDateFormat.parse(order.orderDate);
            simpleDateFormat = new SimpleDateFormat("dd-MM-yy");
            date = simpleDateFormat.format(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        orderViewHolder.orderDateText.setText(date);
    }
}

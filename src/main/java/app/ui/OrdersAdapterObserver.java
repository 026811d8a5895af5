package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

/**
 * Every adapter notification, whatever its position or range, leads to the same call on the orders
 * list. The position arguments are ignored.
 */
public final class OrdersAdapterObserver extends RecyclerView.g_2 {
    public final OrdersActivity activity;

    public OrdersAdapterObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.ordersList.R();
    }

    @Override
    public void b() {
        activity.ordersList.R();
    }

    @Override
    public void c(int position) {
        b();
        activity.ordersList.R();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        activity.ordersList.R();
    }

    @Override
    public void e(int positionStart, int itemCount) {
        activity.ordersList.R();
    }
}

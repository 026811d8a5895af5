/*
 * Keeps the orders screen's empty-state display in step with its adapter: every change, insert or
 * removal notification calls ordersList.updateEmptyState() on the OrdersActivity.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

public final class OrdersAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final OrdersActivity activity;

    public OrdersAdapterObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // This overload passes the call on to the two-argument overload, so updateEmptyState runs
        // twice for each such notification; the payload itself is ignored.
        onItemRangeChanged(positionStart, itemCount);
        activity.ordersList.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyState();
    }
}

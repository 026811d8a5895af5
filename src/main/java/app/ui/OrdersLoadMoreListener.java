/*
 * Pages the orders list: when EndlessScrollListener asks for more, it has OrdersActivity load more
 * orders, with item_loading as the loading row.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.shreerecharge.R;
import paging.EndlessScrollListener;
import recycler.DataList;


public final class OrdersLoadMoreListener extends EndlessScrollListener {
    public final OrdersActivity activity;

    public OrdersLoadMoreListener(OrdersActivity activity, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Loading stops once orderList holds totalCount items; for example, with 20 of 20 loaded
        // nothing more is requested.
        if (activity.orderList.size() < activity.totalCount) {
            activity.loadOrders();
        }
    }
}

/*
 * Paging scroll listener for DTHWrongRechargeList. When the base EndlessScrollListener calls
 * onLoadMore, it asks the list for another page unless every item is already loaded.
 */
package app.recharge.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.shreerecharge.R;
import paging.EndlessScrollListener;
import recycler.DataList;


public final class WrongRechargeLoadMoreListener extends EndlessScrollListener {
    public final DTHWrongRechargeList list;

    public WrongRechargeLoadMoreListener(
            DTHWrongRechargeList list,
            RecyclerView view
    ) {
        super(view, R.layout.item_loading);
        this.list = list;
    }

    @Override
    public void onLoadMore() {
        // request the next page only while not all items are loaded
        if (list.items.size() < list.total) {
            // With 20 of 45 items loaded a page is requested; at 45 of 45 nothing happens.
            list.requestPage();
        }
    }
}

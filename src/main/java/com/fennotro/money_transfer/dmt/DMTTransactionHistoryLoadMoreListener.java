/*
 * Pages the transaction history as the user scrolls. When the scroll listener asks for more,
 * another page is requested only while fewer results are held than the total the history reports.
 */
package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.shreerecharge.R;

import paging.EndlessScrollListener;
import recycler.DataList;

public final class DMTTransactionHistoryLoadMoreListener extends EndlessScrollListener {
        public final DMTTransactionHistory1 history;

        @Override
        public final void onLoadMore() {
            // load the next page only while not every entry has been fetched
            if (history.resultList.size() < history.totalRecord) {
                // If resultList already holds totalRecord entries or more, nothing is requested,
                // which stops paging at the end of the data.
                history.getTransactionsList();
            }
        }

    public DMTTransactionHistoryLoadMoreListener(DMTTransactionHistory1 history, RecyclerView view) {
        // The list view and the loading-row layout are handed to the scroll listener base.
        super(view, R.layout.item_loading);
        this.history = history;
    }
}

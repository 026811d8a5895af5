package com.fennotro.wallet;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.shreerecharge.R;

import paging.EndlessScrollListener;

/**
 * Endless-scroll paging for the deposit history. At the end of the list it asks the screen for the
 * next page while fewer entries than the server's total are held; item_loading is shown meanwhile.
 */
public final class DepositHistoryLoadMoreListener extends EndlessScrollListener {

    public final DepositHistory screen;

    public DepositHistoryLoadMoreListener(DepositHistory screen, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.screen = screen;
    }

    @Override
    public void onLoadMore() {
        if (screen.entries.size() < screen.totalCount) {
            screen.fetchPage();
        } else {
            markEnd();
        }
    }
}

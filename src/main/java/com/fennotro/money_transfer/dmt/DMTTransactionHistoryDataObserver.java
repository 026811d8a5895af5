package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Every change callback makes the same call on the history's recyclerView, so all kinds of adapter
 * change are handled alike.
 */
public final class DMTTransactionHistoryDataObserver extends RecyclerView.g_2 {
        public final DMTTransactionHistory1 history;

        @Override
        public final void a() {
            history.recyclerView.R();
        }

        @Override
        public final void b() {
            history.recyclerView.R();
        }

        @Override
        public final void c(int position) {
            // b() already makes the call, so this callback makes it twice.
            b();
            history.recyclerView.R();
        }

        @Override
        public final void d(int positionStart, int itemCount) {
            history.recyclerView.R();
        }

        @Override
        public final void e(int positionStart, int itemCount) {
            history.recyclerView.R();
        }

    public DMTTransactionHistoryDataObserver(DMTTransactionHistory1 history) {
        this.history = history;
    }
}

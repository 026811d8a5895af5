/*
 * Keeps the transaction history list's empty state in step with its adapter. Each change
 * notification the adapter sends (full change, range change, insert or remove) ends in a call to
 * updateEmptyState on the history's list, so the empty display is recomputed whatever kind of
 * update happened.
 */
package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

public final class DMTTransactionHistoryDataObserver extends RecyclerView.AdapterDataObserver {
        public final DMTTransactionHistory1 history;

        /**
         * This is the callback a whole-dataset refresh such as notifyDataSetChanged arrives
         * through, so a full reload also refreshes the empty state.
         */
        @Override
        public final void onChanged() {
            history.rvTransactionHistory.updateEmptyState();
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount) {
            history.rvTransactionHistory.updateEmptyState();
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // onItemRangeChanged already makes the call, so this callback makes it twice.
            onItemRangeChanged(positionStart, itemCount);
            history.rvTransactionHistory.updateEmptyState();
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            history.rvTransactionHistory.updateEmptyState();
        }

        /**
         * Removing the last rows is the case that turns the list empty, so removals must refresh
         * the state too.
         */
        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            history.rvTransactionHistory.updateEmptyState();
        }

    public DMTTransactionHistoryDataObserver(DMTTransactionHistory1 history) {
        this.history = history;
    }
}

/*
 * Keeps the empty state of a DTHWrongRechargeList's rvHistory current by reacting to each change
 * reported by the adapter this observer is registered on.
 */
package app.recharge.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Forwards every adapter change callback to the list's recycler view through updateEmptyState.
 */
public final class WrongRechargeAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final DTHWrongRechargeList list;

    public WrongRechargeAdapterObserver(DTHWrongRechargeList list) {
        this.list = list;
    }

    @Override
    public void onChanged() {
        // Positions and counts are ignored in every callback, so a full reload and a single
        // removal lead to the same call.
        list.rvHistory.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        list.rvHistory.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // Calling onItemRangeChanged first means this callback runs updateEmptyState twice.
        onItemRangeChanged(positionStart, itemCount);
        list.rvHistory.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // An insert into an empty list, such as a first page arriving, reaches updateEmptyState
        // here.
        list.rvHistory.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        list.rvHistory.updateEmptyState();
    }
}

/*
 * Shows either the list or a separate placeholder view, never both, based on whether the adapter
 * has items. Setting an adapter moves one shared observer from the old adapter to the new one, and
 * each insert, removal or full change then re-runs the visibility check.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    /**
     * Placeholder toggled against this list; while it is null, updateEmptyState changes no
     * visibility.
     */
    public View emptyView;

    // Re-checks the empty state whenever the adapter's data changes
    public final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            updateEmptyState();
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Unregistering first keeps a replaced adapter from still toggling visibility through the
        // shared observer.
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyState();
    }

    public final void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;

            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            // Example: zero items shows the placeholder and hides the list; any other count does
            // the reverse.
            setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

}

package paging;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.data.EmptyRecyclerView;

/**
 * Watches the rows of a history list (deposits, UTI coupons): after every change to them the list
 * checks again whether to show its empty view.
 */
public class ScrollListener extends RecyclerView.AdapterDataObserver {

    public final EmptyRecyclerView list;

    public ScrollListener(EmptyRecyclerView list) {
        this.list = list;
    }

    @Override
    public void onChanged() {
        list.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        list.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        list.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        list.updateEmptyState();
    }
}

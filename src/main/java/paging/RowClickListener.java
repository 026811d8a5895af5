package paging;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Watches the rows of the UTI coupon history: after every change to them the list checks again
 * whether to show its empty view.
 */
public class RowClickListener extends RecyclerView.AdapterDataObserver {

    public final UTIServices screen;

    public RowClickListener(UTIServices screen) {
        this.screen = screen;
    }

    @Override
    public void onChanged() {
        screen.recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        screen.recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        screen.recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        screen.recyclerView.updateEmptyState();
    }
}

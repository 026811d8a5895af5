package paging;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

/**
 * Watches the rows of the deposit history: after every change to them the list checks again
 * whether to show its empty view.
 */
public class ScrollListener extends RecyclerView.AdapterDataObserver {

    public final DepositHistory screen;

    public ScrollListener(DepositHistory screen) {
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

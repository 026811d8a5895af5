package paging;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.ListAdapter;

/**
 * Asks for the next page when the list is scrolled to its last row. While the page loads, the
 * ListAdapter it is connected to shows a loading row made from loadingLayout. The screen says when
 * the page arrived (finishLoading) and when there are no more pages (markEnd).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public RecyclerView recyclerView;
    public int loadingLayout;
    /** The adapter showing the loading row, set by ListAdapter.setLoadMoreListener. */
    public ListAdapter adapter;
    public boolean loading = false;
    /** Set once every page is loaded; no further page is asked for. */
    public boolean ended = false;

    public EndlessScrollListener(RecyclerView recyclerView, int loadingLayout) {
        this.recyclerView = recyclerView;
        this.loadingLayout = loadingLayout;
        recyclerView.addOnScrollListener(this);
    }

    /** Requests the next page. */
    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (loading || ended || dy <= 0 || adapter == null) return;
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) return;
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible >= adapter.getItemCount() - 1) {
            loading = true;
            // The adapter may not change inside a scroll callback, so the row is added just after.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (loading) adapter.showLoadingRow(true);
                }
            });
            onLoadMore();
        }
    }

    /** The requested page has arrived: the loading row goes away and the next page may be asked for. */
    public void finishLoading() {
        loading = false;
        if (adapter != null) adapter.showLoadingRow(false);
    }

    /** Every page is loaded: no more pages are asked for. */
    public void markEnd() {
        finishLoading();
        ended = true;
    }

}

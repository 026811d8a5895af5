package paging;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.shreerecharge.R;

/**
 * Endless-scroll paging for the UTI coupon history. At the end of the list it asks the screen for
 * the next page, while fewer rows than the screen's total are loaded; item_loading is shown while
 * the page is on its way.
 */
public class Paginator extends EndlessScrollListener {

    public final UTIServices screen;

    public Paginator(UTIServices screen, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.screen = screen;
    }

    @Override
    public void onLoadMore() {
        if (screen.transactions.size() < screen.totalCount) {
            screen.loadHistory();
        } else {
            markEnd();
        }
    }
}

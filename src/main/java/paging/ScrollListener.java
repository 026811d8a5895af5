package paging;

import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.DepositHistory;

/**
 * The deposit history's load-more listener: at the end of the list it asks the screen for the
 * next page while fewer entries than the server's total are held; item_loading is shown meanwhile.
 */
public class ScrollListener extends EndlessScrollListener {

    public final DepositHistory screen;

    public ScrollListener(DepositHistory screen) {
        super(screen.recyclerView, R.layout.item_loading);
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

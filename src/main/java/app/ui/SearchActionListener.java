package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Holds the search activity; no callback is overridden here.
 */
public final class SearchActionListener implements FloatingSearchView.k_2 {
    public final SearchActivity activity;

    public SearchActionListener(SearchActivity activity) {
        this.activity = activity;
    }
}

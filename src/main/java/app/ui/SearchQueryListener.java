package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchQueryListener implements FloatingSearchView.l_2 {
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String query) {
        // An empty query calls searchView.d() instead of searching. Any other text runs a search,
        // including whitespace alone.
        if (query.equals("")) {
            activity.searchView.d();
        } else {
            SearchActivity.runSearch(activity, query);
        }
    }
}

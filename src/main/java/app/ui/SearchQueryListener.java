/*
 * Reacts to each edit of the search text: empty text clears the suggestions, and any other text
 * runs a search through SearchActivity.runSearch.
 */
package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchQueryListener implements FloatingSearchView.OnQueryChangeListener {
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchTextChanged(String oldQuery, String query) {
        // query must be non-null, since equals is called on it.
        if (query.equals("")) {
            activity.searchView.clearSuggestions();
        } else {
            SearchActivity.runSearch(activity, query);
        }
    }
}

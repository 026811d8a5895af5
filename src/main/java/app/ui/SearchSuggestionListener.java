/*
 * Handles search submissions: a chosen suggestion becomes the activity's SearchFilter and starts a
 * fresh product load for it, while a typed search action goes through SearchActivity.runSearch.
 */
package app.ui;

import android.view.View;

import app.core.ResponseHandler;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.data.SearchFilter;
import android.content.Context;
import com.facebook.shimmer.ShimmerFrameLayout;
import recycler.DataList;


public final class SearchSuggestionListener implements FloatingSearchView.OnSearchListener {
    public final SearchActivity activity;

    public SearchSuggestionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
        // The cast needs every suggestion shown to be a SearchFilter, or it throws
        // ClassCastException.
        activity.searchFilter = (SearchFilter) searchSuggestion;
        // Paging state and the product list are reset before the request, so results for the new
        // filter start from offset 0, and the list stays hidden behind the shimmer while they
        // load.
        activity.offset = 0;
        activity.totalCount = 0;
        activity.products = new DataList<>();
        activity.productsView.setVisibility(View.GONE);
        activity.shimmerView.setVisibility(View.VISIBLE);
        new ResponseHandler(activity, activity, activity.searchFilter.getType(),
                activity.searchFilter.getId(), activity, false, 2).execute();
        activity.searchView.clearSearchFocus();
    }

    @Override
    public void onSearchAction(String query) {
        SearchActivity.runSearch(activity, query);
    }
}

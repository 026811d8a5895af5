/*
 * Makes the search bar's home button act like the back action by calling
 * SearchActivity.onBackPressed().
 */
package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchBackListener implements FloatingSearchView.OnHomeActionClickListener {
    public final SearchActivity activity;

    public SearchBackListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHomeClicked() {
        activity.onBackPressed();
    }
}

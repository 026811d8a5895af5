/*
 * Routes each change of the floating search text: an empty query clears the suggestions on the
 * owning downline screen, and any other text is passed to MemberDownline.searchMembers for that
 * screen.
 */
package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

public final class DownlineSearchTextListener implements FloatingSearchView.OnQueryChangeListener {

    public final MemberDownline downline;

    @Override
    public final void onSearchTextChanged(String oldQuery, String newQuery) {
        if (newQuery.equals("")) {
            downline.searchView.clearSuggestions();
        } else {
            MemberDownline.searchMembers(downline, newQuery);
        }
    }

    public DownlineSearchTextListener(MemberDownline downline) {
        this.downline = downline;
    }
}

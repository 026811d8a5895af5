/*
 * Handles the downline screen's floating search actions. Picking a suggestion stores it as the
 * selected member, swaps the list for a shimmer placeholder and sends a downline request for that
 * member, with the screen as context and listener. Submitting a query runs the same member search
 * as typing does.
 */
package com.fennotro.reports;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import app.requests.DownlineRequest;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.facebook.shimmer.ShimmerFrameLayout;


public final class DownlineSuggestionListener implements FloatingSearchView.OnSearchListener {

    public final MemberDownline downline;

    @Override
    public final void onSuggestionClicked(SearchSuggestion searchSuggestion) {
        // The cast requires every suggestion the search view shows to be a
        // MemberDownline.MemberFilter, and the stored selection supplies the id sent with the
        // request below.
        downline.selectedMember = (MemberDownline.MemberFilter) searchSuggestion;

        downline.listView.setVisibility(View.GONE);
        downline.shimmerLayout.setVisibility(View.VISIBLE);
        new DownlineRequest(downline, downline, downline.selectedMember.getId(), downline).send();
        downline.searchView.clearSearchFocus();

        // The suggestion's text is written back into the box after focus is cleared, so the chosen
        // member's name stays visible.
        downline.searchView.setSearchText(searchSuggestion.toString());
    }

    @Override
    public final void onSearchAction(String query) {
        MemberDownline.searchMembers(downline, query);
    }

    public DownlineSuggestionListener(MemberDownline downline) {
        this.downline = downline;
    }
}

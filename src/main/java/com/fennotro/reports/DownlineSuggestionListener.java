package com.fennotro.reports;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.gms.internal.firebase_auth_api.sa_2;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.facebook.shimmer.ShimmerFrameLayout;


public final class DownlineSuggestionListener implements FloatingSearchView.m_2 {

    public final MemberDownline downline;

    @Override
    public final void b(SearchSuggestion searchSuggestion) {
        // Every suggestion passed here must be a MemberFilter, or this cast throws.
        downline.selectedMember = (MemberDownline.MemberFilter) searchSuggestion;

        // The content is hidden behind the shimmer before the member's data is requested.
        downline.contentLayout.setVisibility(View.GONE);
        downline.shimmerLayout.setVisibility(View.VISIBLE);
        new sa_2(downline, downline, downline.selectedMember.getId(), downline).b();
        downline.searchView.c();

        downline.searchView.setSearchText(searchSuggestion.toString());
    }

    @Override
    public final void a(String query) {
        // Unlike the text listener, this sends every query to the search, including an empty one.
        MemberDownline.searchMembers(downline, query);
    }

    public DownlineSuggestionListener(MemberDownline downline) {
        this.downline = downline;
    }
}

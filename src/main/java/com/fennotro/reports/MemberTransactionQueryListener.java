package com.fennotro.reports;

import android.widget.SearchView;

/**
 * Filters the member list of MemberTransactionHistory as the search text changes; the filter
 * matches first name, last name or display ID.
 */
public final class MemberTransactionQueryListener implements SearchView.OnQueryTextListener {
    public final MemberTransactionHistory.MemberAdapter adapter;

    public MemberTransactionQueryListener(MemberTransactionHistory.MemberAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The list is already filtered while typing.
        return false;
    }

    /**
     * Always filters the full list this adapter was made with, not the previous result.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return false;
    }
}

/*
 * Filters the member transaction adapter as the search text changes, so the list narrows while the
 * user types; submitting the query adds nothing further.
 */
package com.fennotro.reports;

import android.widget.SearchView;

public final class TransactionSearchQueryListener implements SearchView.OnQueryTextListener {

    public final MemberTransactionHistory.MemberAdapter adapter;

    public TransactionSearchQueryListener(MemberTransactionHistory.MemberAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String searchText) {
        // The filter is created on the first keystroke and reused by later ones.
        if (adapter.filter == null)
            adapter.filter = adapter.new MemberFilter();
        adapter.filter.filter(searchText);
        // Returning false leaves the SearchView free to do its default handling of the change.
        return false;
    }
}

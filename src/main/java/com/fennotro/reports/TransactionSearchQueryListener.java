package com.fennotro.reports;

import android.widget.SearchView;

public final class TransactionSearchQueryListener implements SearchView.OnQueryTextListener {

    public final MemberTransactionHistory.MemberAdapter listener;

    public TransactionSearchQueryListener(MemberTransactionHistory.MemberAdapter listener) {
        this.listener = listener;
    }

    /**
     * Returning false leaves submit to the SearchView's default handling.
     */
    @Override
    public final boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String searchText) {
        // The filter is created on the first change and then reused for every later query.
        if (listener.filter == null)
            listener.filter = listener.new MemberFilter();
        listener.filter.filter(searchText);
        return false;
    }
}

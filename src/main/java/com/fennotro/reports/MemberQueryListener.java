package com.fennotro.reports;

import android.widget.SearchView;

/**
 * Filters the member list by name as the search text changes; submitting does nothing more.
 */
public final class MemberQueryListener implements SearchView.OnQueryTextListener {

    public final MemberReport.MemberAdapter adapter;

    public MemberQueryListener(MemberReport.MemberAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return false;
    }
}

package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

public final class DownlineSearchTextListener implements FloatingSearchView.l_2 {

    public final MemberDownline downline;

    @Override
    public final void a(String oldQuery) {
        // An empty query skips the member search.
        if (oldQuery.equals("")) {
            downline.searchView.d();
        } else {
            MemberDownline.searchMembers(downline, oldQuery);
        }
    }

    public DownlineSearchTextListener(MemberDownline downline) {
        this.downline = downline;
    }
}

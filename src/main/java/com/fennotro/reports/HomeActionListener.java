package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

/**
 * The back control of the member search box: it leaves the screen like the system back button.
 */
public final class HomeActionListener implements FloatingSearchView.OnHomeActionClickListener {
    public final MemberDownline downline;

    public HomeActionListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public void onHomeClicked() {
        downline.onBackPressed();
    }
}

/*
 * Keeps the mobile plans screen's view pager in step with its tab bar. Selecting a tab moves the
 * pager to the page at that tab's index, so tabs and pages must share the same order. Unselecting
 * and reselecting a tab do nothing.
 */
package app.adis.ui;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

public final class MobilePlansTabListener implements TabLayout.OnTabSelectedListener {
    public final AdisMobilePlansActivity activity;
    public MobilePlansTabListener(AdisMobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {}
}

/*
 * Keeps the plans activity's view pager in step with its tab bar: selecting a tab moves the pager
 * to the page at the same position, while unselect and reselect do nothing.
 */
package app.recharge.listeners;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

public final class MobilePlansTabListener implements TabLayout.OnTabSelectedListener {

    public final MobilePlansActivity activity;

    public MobilePlansTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Relies on tab positions lining up one-to-one with pager pages, so tab 2 shows page 2.
        activity.viewPager.setCurrentItem(tab.getPosition());
    }
}

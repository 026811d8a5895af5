package app.recharge.listeners;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

/**
 * Only c acts, moving the activity's viewPager to tab.d; a and b do nothing.
 */
public final class MobilePlansTabListener implements TabLayout.d_2 {

    public final MobilePlansActivity activity;

    public MobilePlansTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c(TabLayout.g_2 tab) {
        activity.viewPager.setCurrentItem(tab.d);
    }
}

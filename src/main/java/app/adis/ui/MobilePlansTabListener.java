package app.adis.ui;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

public final class MobilePlansTabListener implements TabLayout.d_2 {
    public final AdisMobilePlansActivity activity;
    public MobilePlansTabListener(AdisMobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(TabLayout.g_2 tab) {
        // Moves the pager to page tab.d, so tabs and pages must be in the same order. The other
        // two callbacks do nothing.
        activity.viewPager.setCurrentItem(tab.d);
    }

    @Override
    public final void a() {}

    @Override
    public final void b() {}
}

package app.adis.ui;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;

public final class DthPlanTabListener implements TabLayout.d_2 {
    public final AdisDTHPlansActivity activity;
    public DthPlanTabListener(AdisDTHPlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(TabLayout.g_2 tab) {
        activity.viewPager.setCurrentItem(tab.d);
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }
}

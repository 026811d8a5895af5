/*
 * Supplies one fragment per plan tab to a pager. For each tab, getItem chooses a fragment by the
 * plan's getJio flag: PlanListFragment receives the plan's heading list, and MobilePlansFragment
 * receives its details list. Both fragments get the list under "plansList" and the isDynamic flag
 * under "IsDynamicService".
 */
package app.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.recharge.listeners.MobilePlansFragment;
import app.recharge.listeners.PlanListFragment;

import com.fennotro.data.MobilePlan;

import java.util.ArrayList;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public final class PlanPagerAdapter extends FragmentStatePagerAdapter {

    public int count;
    public ArrayList<MobilePlan> plans;
    public Boolean isDynamic;

    public PlanPagerAdapter(FragmentManager fragmentManager, int NumberOfTabs, ArrayList<MobilePlan> plans) {
        super(fragmentManager);
        // The tab count is stored separately from plans, so it must not exceed plans.size();
        // otherwise getItem throws IndexOutOfBoundsException for the extra tabs.
        this.count = NumberOfTabs;
        this.plans = plans;
        // The three-argument form always marks the service as not dynamic.
        this.isDynamic = false;
    }

    public PlanPagerAdapter(FragmentManager fragmentManager, int NumberOfTabs, ArrayList<MobilePlan> plans, Boolean isDynamic) {
        super(fragmentManager);
        this.count = NumberOfTabs;
        this.plans = plans;
        this.isDynamic = isDynamic;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle bundle;
        if (plans.get(i).getJio()) {
            PlanListFragment planListFragment = new PlanListFragment();
            bundle = new Bundle();
            // The list is stored as a Serializable argument, so the fragment receives it through
            // its Bundle and not by direct reference.
            bundle.putSerializable("plansList", plans.get(i).getHeadingList());
            bundle.putBoolean("IsDynamicService", isDynamic);
            planListFragment.setArguments(bundle);
            return planListFragment;
        } else {
            MobilePlansFragment mobilePlansFragment = new MobilePlansFragment();
            bundle = new Bundle();
            bundle.putSerializable("plansList", plans.get(i).getDetailsList());
            bundle.putBoolean("IsDynamicService", isDynamic);
            mobilePlansFragment.setArguments(bundle);
            return mobilePlansFragment;
        }
    }
}

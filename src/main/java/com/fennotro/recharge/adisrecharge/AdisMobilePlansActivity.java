package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.os.Bundle;

import app.adis.ui.MobilePlansTabListener;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;

import com.fennotro.recharge.MobilePlansActivity;
import app.core.PlanPagerAdapter;
import com.fennotro.shreerecharge.R;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

/**
 * The plans of the operator chosen on AdisMobileActivity for its number ("operator_id",
 * "operator_name", "mobile"), from the MOBILE_PLANS request, in MobilePlansActivity's tabs. Tapping
 * a plan returns its "Amount" to AdisMobileActivity (request code 5477).
 */
public class AdisMobilePlansActivity extends MobilePlansActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("operator_name")) {
            getSupportActionBar().setTitle(intent.getStringExtra("operator_name"));
        }
        if (intent.hasExtra("operator_id") && intent.hasExtra("mobile")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppUtils.encode(intent.getStringExtra("operator_id")));
            params.put("number", AppUtils.encode(intent.getStringExtra("mobile")));
            new ApiCall(this, this, ApiUrls.MOBILE_PLANS, params, this, true).send();
        }
    }

    /**
     * One tab per category, as on MobilePlansActivity, switched by the Adis tab listener.
     */
    @Override
    public void showPlans() {
        tabLayout.removeAllTabs();
        for (int i = 0; i < plans.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(plans.get(i).getCategory()));
        }
        viewPager.setAdapter(new PlanPagerAdapter(getSupportFragmentManager(), plans.size(), plans, false));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new MobilePlansTabListener(this));
    }
}

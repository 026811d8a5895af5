/*
 * Requests the DTH packages for the operator and zone passed as extras, then turns the reply into
 * one tab and one pager page per category. onCreate only sends the request. onResult, called with
 * the reply, fills the two parallel lists categories and plans, and only then creates the tabs and
 * the adapter, so the pager stays empty until a successful reply. The adapter reads plans by page
 * position and the tabs are added in the same order, so tab i and page i show the same category.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adis.ui.DthPlanListFragment;
import app.adis.ui.DthPlanTabListener;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;

import com.fennotro.shreerecharge.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The DTH packages of one operator and zone ("OperatorID", "zone": "131" rest of India, "132"
 * South India), one tab per category. Tapping a package's price closes the screen with that
 * "Amount" (AdisDTHActivity takes it under 6489); "View channels" opens the package's channels.
 */
public class AdisDTHPlansActivity extends AppCompatActivity implements ApiResponseListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Index-aligned with plans: plans.get(i) holds the packages of categories.get(i).
     */
    public ArrayList<String> categories = new ArrayList<>();
    public ArrayList<ArrayList<DTHPlanDetails>> plans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_d_t_h_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        HashMap<String, String> params = new HashMap<>();
        params.put("operator_id", AppUtils.encode(intent.getStringExtra("OperatorID")));
        params.put("zone", AppUtils.encode(intent.getStringExtra("zone")));
        // This activity is both context and listener, so the reply comes back through onResult.
        new ApiCall(this, this, ApiUrls.ADIS_DTH_PLANS, params, this, true).send();
    }

    /**
     * Status "1": the packages in "data", grouped into tabs by "category" in the order the
     * categories first appear. Anything else shows "message".
     */
    @Override
    public void onResult(String result, boolean isError) {
        // On a failed request no tab or page is created.
        if (isError) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            if (!object.getString("status").equals("1")) {
                AppUtils.showMessage(this, object.getString("message"));
                return;
            }
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject planObject = array.getJSONObject(i);
                String category = planObject.getString("category");
                // A new category gets its list here, keeping first-appearance order; for
                // categories A, B, A in data the tabs are A then B, and A's list gets packages one
                // and three.
                if (!categories.contains(category)) {
                    categories.add(category);
                    plans.add(new ArrayList<DTHPlanDetails>());
                }
                // Every field is read with getString, so a package missing any of these keys
                // throws and ends the loop.
                plans.get(categories.indexOf(category)).add(new DTHPlanDetails(planObject.getString("packageid"), planObject.getString("packagename"),
                        planObject.getString("package_language"), planObject.getString("description"), planObject.getString("amount"),
                        planObject.getString("amount_3"), planObject.getString("amount_6"), planObject.getString("amount_12")));
            }
        } catch (Exception e) {
            // Only logged: the tabs and pages below are still built from the categories read
            // before the failure.
            e.printStackTrace();
        }
        for (String category : categories) {
            tabLayout.addTab(tabLayout.newTab().setText(category));
        }
        viewPager.setAdapter(new PlansPagerAdapter(getSupportFragmentManager()));
        // Swiping a page selects its tab; tapping a tab is handled by DthPlanTabListener.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new DthPlanTabListener(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /** One DthPlanListFragment per category, with that category's packages as "plansList". */
    public final class PlansPagerAdapter extends FragmentPagerAdapter {

        public PlansPagerAdapter(FragmentManager manager) {
            // Only the visible page's fragment is moved to RESUMED; the others stay at most
            // STARTED.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            DthPlanListFragment fragment = new DthPlanListFragment();
            Bundle arguments = new Bundle();
            // Passed as a Serializable, which holds because both ArrayList and DTHPlanDetails are
            // Serializable.
            arguments.putSerializable("plansList", plans.get(position));
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return plans.size();
        }
    }
}

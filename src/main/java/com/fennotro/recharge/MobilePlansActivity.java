package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.PlanPagerAdapter;
import app.recharge.listeners.MobilePlansTabListener;

import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.shreerecharge.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plans of a mobile operator, one tab per plan category. The categories come either ready in
 * the "Plans" extra (from MobileActivity) or, for a dynamic service ("IsDynamicService" with
 * "OperatorID" and "CircleID", from services/Service), from the MOBILE_PLANS request. Tapping a
 * plan (in the tab fragments) returns its "Amount" as this screen's result.
 */
public class MobilePlansActivity extends AppCompatActivity implements ApiResponseListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ArrayList<MobilePlan> plans = new ArrayList<>();
    public Boolean isDynamicService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_plans);
        getSupportActionBar().setTitle(R.string.plans);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
        if (intent.hasExtra("Plans")) {
            plans = (ArrayList<MobilePlan>) intent.getSerializableExtra("Plans");
            showPlans();
        } else if (intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppUtils.encode(intent.getStringExtra("OperatorID")));
            params.put("circle_id", AppUtils.encode(intent.getStringExtra("CircleID")));
            new ApiCall(this, this, ApiUrls.MOBILE_PLANS, params, this, true).send();
        }
    }

    /**
     * One tab per category, titled with the category name.
     */
    public void showPlans() {
        tabLayout.removeAllTabs();
        for (MobilePlan plan : plans) {
            tabLayout.addTab(tabLayout.newTab().setText(plan.getCategory()));
        }
        viewPager.setAdapter(new PlanPagerAdapter(getSupportFragmentManager(), plans.size(), plans, isDynamicService));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new MobilePlansTabListener(this));
    }

    /**
     * The MOBILE_PLANS reply: status "1" with data, a list of plans (benefit, amount and, when
     * sent, validity), shown as one category; any other status shows its message.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            if (!reply.getString("status").equals("1")) {
                AppUtils.showMessage(this, reply.optString("message"));
                return;
            }
            ArrayList<MobilePlanDetails> details = new ArrayList<>();
            JSONArray data = reply.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                details.add(new MobilePlanDetails(object.getString("benefit"), object.getString("amount"), object.optString("validity")));
            }
            plans = new ArrayList<>();
            plans.add(new MobilePlan(getResources().getString(R.string.plans), details, false, new ArrayList<MobilePlanHeading>()));
            showPlans();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

/*
 * Fragment that lays out plan groups passed in its arguments and lets the user pick one plan. Each
 * MobilePlanHeading becomes a heading view whose inner layout holds one row per MobilePlanDetails.
 * Tapping a row puts the plan amount, plus the description for dynamic services, into a result
 * Intent and finishes the hosting activity with RESULT_OK, so the caller reads the choice from its
 * activity result.
 */
package app.recharge.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.ViewUtils;

import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import app.util.InputUtils;

public class PlanListFragment extends Fragment {

    /**
     * Container that the heading views are added to, in list order.
     */
    public LinearLayout plansLayout;
    /**
     * Read from the "IsDynamicService" argument; it decides which Intent a row click builds.
     */
    public Boolean isDynamicService;

    public ArrayList<MobilePlanHeading> plans;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must hold a "plansList" ArrayList, or the size() call below fails. A
        // missing "IsDynamicService" key reads as false, which is the Bundle default.
        plans = (ArrayList<MobilePlanHeading>) getArguments().getSerializable("plansList");
        isDynamicService = getArguments().getBoolean("IsDynamicService");
        View view = inflater.inflate(R.layout.fragment_mobile_plans1, container, false);

        plansLayout = view.findViewById(R.id.plansLayout);
        plansLayout.removeAllViews();

        for (int i = 0; i < plans.size(); i++) {
            MobilePlanHeading plan = plans.get(i);
            View headingView = getLayoutInflater().inflate(R.layout.plan_heading_view, null);
            TextView tvHeading = headingView.findViewById(R.id.tvHeading);
            LinearLayout planView = headingView.findViewById(R.id.planView);

            tvHeading.setText(plan.getHeading());

            // Each heading's inner layout is emptied before its rows are added, so it holds only
            // the details of this plan.
            planView.removeAllViews();
            for (int j = 0; j < plan.getDetailsList().size(); j++) {
                MobilePlanDetails planDet = plan.getDetailsList().get(j);

                View planView1 = getLayoutInflater().inflate(R.layout.plan_view_1, null);
                TextView tvPlanAmount = planView1.findViewById(R.id.tvPlanAmount);
                TextView tvDescription = planView1.findViewById(R.id.tvDescription);
                TextView tvValidity = planView1.findViewById(R.id.tvValidity);

                tvDescription.setText(planDet.getDescription());
                tvPlanAmount.setText(planDet.getRechargeAmount());
                // Validity gets a fixed prefix. For example, a validity of "28 days" shows as
                // "Validity: 28 days".
                tvValidity.setText("Validity: " + planDet.getValidity());

                planView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Both Intents are only handed to setResult and never started, so the
                        // class named in them does not open; the caller receives the Intent as
                        // result data.
                        if (isDynamicService) {
                            intent = new Intent(requireContext(), Service.class);
                            // Dynamic services also get description and validity joined by a
                            // newline, read back from the row's own text views.
                            intent.putExtra("Description", tvDescription.getText().toString().trim() + "\n" + tvValidity.getText().toString().trim());
                        } else {
                            intent = new Intent(requireContext(), MobileActivity.class);
                        }
                        // The amount shown on the row is copied into the "Amount" extra through
                        // InputUtils.putTextExtra.
                        InputUtils.putTextExtra(tvPlanAmount, intent, "Amount");
                        // setResult is called before finish so that the result reaches the
                        // activity that started this one.
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });

                ViewUtils.applyClickEffect(planView1);
                planView.addView(planView1);
            }

            plansLayout.addView(headingView);
        }

        return view;
    }
}

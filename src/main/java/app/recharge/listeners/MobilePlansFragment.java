/*
 * Lists the mobile recharge plans passed in the fragment arguments and hands the tapped plan's
 * amount back to the activity that started the host screen. onCreateView reads the plan list and
 * the dynamic-service flag, then binds the list view through PlanAdapter. Each row's click builds
 * a result Intent, aimed at Service with a description extra when the flag is set or at
 * MobileActivity otherwise, adds the amount, sets RESULT_OK and finishes the host activity.
 */
package app.recharge.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.ViewUtils;

import com.fennotro.data.MobilePlanDetails;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import app.util.InputUtils;

public class MobilePlansFragment extends Fragment {

    public ListView plansListView;
    public ArrayList<MobilePlanDetails> plans;
    public Boolean isDynamicService;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be present with "plansList" set; the unchecked cast assumes an ArrayList
        // of MobilePlanDetails.
        plans = (ArrayList<MobilePlanDetails>) getArguments().getSerializable("plansList");
        // getBoolean yields false when the key is absent, so a missing flag selects the
        // MobileActivity branch.
        isDynamicService = getArguments().getBoolean("IsDynamicService");

        View view = inflater.inflate(R.layout.fragment_mobile_plans, container, false);
        plansListView = view.findViewById(R.id.lvPlans);
        PlanAdapter adapter = new PlanAdapter(requireContext(), plans);
        plansListView.setAdapter(adapter);
        return view;
    }

    /**
     * Inner class, so row clicks can read isDynamicService and call requireActivity on the
     * enclosing fragment.
     */
    public final class PlanAdapter extends ArrayAdapter<MobilePlanDetails> {

        public Context context;
        public ArrayList<MobilePlanDetails> planList;
        public int layoutResId = R.layout.plan_view_1;

        public PlanAdapter(Context context, ArrayList<MobilePlanDetails> plans) {
            super(context, R.layout.plan_view_1, plans);
            this.context = context;
            this.planList = plans;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // A row view is inflated from plan_view_1 on every call for the plan at this position.
            View adapterView = LayoutInflater.from(context).inflate(layoutResId, null);

            final TextView tvAmount = adapterView.findViewById(R.id.tvPlanAmount);
            final TextView tvDescription = adapterView.findViewById(R.id.tvDescription);
            final TextView tvValidity = adapterView.findViewById(R.id.tvValidity);

            MobilePlanDetails plan = planList.get(position);
            tvDescription.setText(plan.getDescription());
            tvAmount.setText(plan.getRechargeAmount());
            // The label keeps its "Validity: " prefix, and the click handler reads this text back,
            // so description "Unlimited calls" with validity "28 days" gives "Unlimited
            // calls\nValidity: 28 days".
            tvValidity.setText("Validity: " + plan.getValidity());
            
            adapterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent;
                    // The Boolean is auto-unboxed here; onCreateView sets it from getBoolean, so
                    // it is non-null once rows exist.
                    if (isDynamicService) {
                        intent = new Intent(context, Service.class);
                        intent.putExtra("Description", tvDescription.getText().toString().trim() + "\n" + tvValidity.getText().toString().trim());
                    } else {
                        intent = new Intent(context, MobileActivity.class);
                    }
                    // The amount is taken from the row's displayed text, so it is whatever
                    // getRechargeAmount returned for this plan.
                    InputUtils.putTextExtra(tvAmount, intent, "Amount");
                    // The Intent is only delivered through setResult to the screen that started
                    // this activity for a result; finishing right after is what returns it.
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                    requireActivity().finish();
                }
            });

            ViewUtils.applyClickEffect(adapterView);
            return adapterView;
        }
    }
}

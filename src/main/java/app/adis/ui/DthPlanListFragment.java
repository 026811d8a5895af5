/*
 * Lists DTH plans and lets the user either pick a price or browse a plan's channels. Each row
 * shows the plan's name, description and language. It also has a price chip for the base amount,
 * plus one for each positive 3-, 6- and 12-month amount. Tapping a chip sets the result intent
 * with that chip's amount under Amount, then finishes the activity. Tapping the view-channels text
 * records the plan name and posts the encoded package id to the package-channels API. onResult
 * then groups the returned channels by category and opens the channel screen with them.
 */
package app.adis.ui;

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

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ViewUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;
import com.fennotro.recharge.adisrecharge.DTHChannel;
import com.fennotro.recharge.adisrecharge.DTHChannelDetails;
import com.fennotro.recharge.adisrecharge.DTHPlanDetails;
import com.fennotro.shreerecharge.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.util.InputUtils;

public class DthPlanListFragment extends Fragment implements ApiResponseListener {

    /**
     * Plan list read from the plansList argument in onCreateView. The adapter reads this same
     * list.
     */
    public ArrayList<DTHPlanDetails> plans;
    public ListView listView;
    /**
     * Name of the plan whose channels were requested last. A view-channels click sets it, and
     * onResult reads it. So a reply is labelled with the plan from the latest click, not the one
     * that sent the request.
     */
    public String packageName = "";

    /**
     * Builds one row per plan, with its text fields and a price chip for each amount worth
     * offering.
     */
    public final class DthPlanAdapter extends ArrayAdapter<DTHPlanDetails> {
        public Context context;
        public int layoutId;
        public ArrayList<DTHPlanDetails> plans;

        public DthPlanAdapter(Context context, ArrayList<DTHPlanDetails> plans) {
            super(context, R.layout.dth_plan_view_1, plans);
            this.layoutId = R.layout.dth_plan_view_1;
            this.context = context;
            this.plans = plans;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so no state carries over from a previously
            // shown plan.
            View view = LayoutInflater.from(this.context).inflate(this.layoutId, null);
            TextView description = (TextView) view.findViewById(R.id.tvDescription);
            TextView planName = (TextView) view.findViewById(R.id.tvPlanName);
            TextView language = (TextView) view.findViewById(R.id.tvLanguage);
            TextView viewChannels = (TextView) view.findViewById(R.id.tvViewChannels);
            FlexboxLayout amountLayout = (FlexboxLayout) view.findViewById(R.id.amountLayout);
            final DTHPlanDetails planDetails = this.plans.get(position);
            description.setText(planDetails.getDescription());
            planName.setText(planDetails.getPackagename());
            language.setText(planDetails.getPackage_language());
            // Clears the chip area before this plan's chips are added.
            amountLayout.removeAllViews();

            BigDecimal amount;
            try {
                // A missing, null or non-numeric base amount falls back to zero rather than
                // failing the row. The trim lets a padded value such as " 299.00 " parse.
                amount = new BigDecimal(planDetails.getAmount().trim());
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }
            View amountView = LayoutInflater.from(this.context).inflate(R.layout.amount_view, null);
            final TextView amountText = (TextView) amountView.findViewById(R.id.tvAmount);
            final TextView plan = (TextView) amountView.findViewById(R.id.tvMonths);

            // stripTrailingZeros followed by toPlainString shows 299.00 as 299 and 250.50 as
            // 250.5. It keeps 300 as 300 rather than 3E+2.
            amountText.setText(amount.stripTrailingZeros().toPlainString());
            plan.setText("1 Month");
            // The base chip is added whatever its value, so a plan with an unparseable amount
            // still shows a chip reading 0.
            amountLayout.addView(amountView);
            // Every chip click sends back the text shown in its own amount view, so the caller
            // receives the trimmed form.
            amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent is only passed to setResult and never started, so
                    // AdisDTHPlansActivity is not launched from here.
                    Intent intent = new Intent(DthPlanAdapter.this.context, AdisDTHPlansActivity.class);
                    InputUtils.putTextExtra(amountText, intent, "Amount");
                    // The caller gets this intent after the screen finishes.
                    DthPlanListFragment.this.requireActivity().setResult(Activity.RESULT_OK, intent);
                    DthPlanListFragment.this.requireActivity().finish();
                }
            });
            ViewUtils.applyClickEffect(amountView);

            BigDecimal amount3;
            try {
                // The 3-, 6- and 12-month amounts use the same parse-or-zero rule as the base
                // amount.
                amount3 = new BigDecimal(planDetails.getAmount_3().trim());
            } catch (Exception e2) {
                amount3 = BigDecimal.ZERO;
            }
            // compareTo returns 1 only when amount3 is above zero. So zero, negative or
            // unparseable values add no 3-month chip: for example, "0.00" parses to zero and is
            // skipped.
            if (amount3.compareTo(BigDecimal.ZERO) == 1) {
                View amountView3 = LayoutInflater.from(this.context).inflate(R.layout.amount_view, null);
                final TextView amountTextView3 = (TextView) amountView3.findViewById(R.id.tvAmount);
                final TextView months3 = (TextView) amountView3.findViewById(R.id.tvMonths);

                amountTextView3.setText(amount3.stripTrailingZeros().toPlainString());
                months3.setText("3 Months");
                amountLayout.addView(amountView3);

                amountView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DthPlanAdapter.this.context, AdisDTHPlansActivity.class);
                        // Same result path as the base chip, using this chip's amount text.
                        InputUtils.putTextExtra(amountTextView3, intent, "Amount");
                        DthPlanListFragment.this.requireActivity().setResult(Activity.RESULT_OK, intent);
                        DthPlanListFragment.this.requireActivity().finish();
                    }
                });
                ViewUtils.applyClickEffect(amountView3);
            }

            BigDecimal amount6;
            try {
                amount6 = new BigDecimal(planDetails.getAmount_6().trim());
            } catch (Exception e3) {
                amount6 = BigDecimal.ZERO;
            }
            // Same positive-only check as the 3-month chip. A missing 6-month price simply leaves
            // that chip out.
            if (amount6.compareTo(BigDecimal.ZERO) == 1) {
                View amountView6 = LayoutInflater.from(this.context).inflate(R.layout.amount_view, null);
                final TextView amountTextView6 = (TextView) amountView6.findViewById(R.id.tvAmount);
                final TextView months6 = (TextView) amountView6.findViewById(R.id.tvMonths);

                amountTextView6.setText(amount6.stripTrailingZeros().toPlainString());
                months6.setText("6 Months");
                amountLayout.addView(amountView6);

                amountView6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DthPlanAdapter.this.context, AdisDTHPlansActivity.class);
                        InputUtils.putTextExtra(amountTextView6, intent, "Amount");
                        DthPlanListFragment.this.requireActivity().setResult(Activity.RESULT_OK, intent);
                        DthPlanListFragment.this.requireActivity().finish();
                    }
                });
                ViewUtils.applyClickEffect(amountView6);
            }

            BigDecimal amount12;
            try {
                amount12 = new BigDecimal(planDetails.getAmount_12().trim());
            } catch (Exception e4) {
                amount12 = BigDecimal.ZERO;
            }
            // Same positive-only check. The 12-month chip is labelled 1 Year rather than in
            // months.
            if (amount12.compareTo(BigDecimal.ZERO) == 1) {
                View amountView12 = LayoutInflater.from(this.context).inflate(R.layout.amount_view, null);
                final TextView amountTextView12 = (TextView) amountView12.findViewById(R.id.tvAmount);
                final TextView months12 = (TextView) amountView12.findViewById(R.id.tvMonths);

                amountTextView12.setText(amount12.stripTrailingZeros().toPlainString());
                months12.setText("1 Year");
                amountLayout.addView(amountView12);

                amountView12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DthPlanAdapter.this.context, AdisDTHPlansActivity.class);
                        InputUtils.putTextExtra(amountTextView12, intent, "Amount");
                        DthPlanListFragment.this.requireActivity().setResult(Activity.RESULT_OK, intent);
                        DthPlanListFragment.this.requireActivity().finish();
                    }
                });
                ViewUtils.applyClickEffect(amountView12);
            }

            // The listener keeps this row's planDetails, so each row asks for the channels of its
            // own package.
            viewChannels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored on the fragment because onResult receives only the reply text and has
                    // no other link back to the plan that was clicked.
                    DthPlanListFragment.this.packageName = planDetails.getPackagename();
                    HashMap<String, String> data = new HashMap<>();
                    // The package id goes through AppUtils.encode before being sent under
                    // package_id.
                    data.put("package_id", AppUtils.encode(planDetails.getPackageid()));
                    // The fragment itself is passed as the response listener, so the reply comes
                    // back through onResult.
                    new ApiCall(DthPlanAdapter.this.context, DthPlanListFragment.this.requireActivity(), ApiUrls.DTH_PACKAGE_CHANNELS, data, DthPlanListFragment.this, Boolean.valueOf(true)).send();
                }
            });
            ViewUtils.applyClickEffect(viewChannels);
            return view;
        }
    }

    /**
     * Expects a JSON object with a status field. Status "1" carries a data array of channels; any
     * other status shows the message field. A parse failure or a missing key is caught and
     * printed, and nothing else happens.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        // The reply is handled only when isError is false; with isError true nothing happens.
        if (!isError) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("status").equals("1")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    ArrayList<DTHChannel> channelList = new ArrayList<>();
                    // Groups the channels by category, keeping the categories in the order they
                    // first appear. For example, rows (A, news), (B, sports), (C, news) become
                    // news [A, C] and sports [B].
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("channelname");
                        String category = jsonObject.getString("category");
                        String logo = jsonObject.getString("logo");
                        DTHChannelDetails details = new DTHChannelDetails(code, logo);
                        int position = -1;
                        int j = 0;
                        // Scans the groups so far for one with this category. j ends as that
                        // group's index, or -1 when none matches.
                        while (true) {
                            if (j >= channelList.size()) {
                                j = -1;
                                break;
                            } else if (channelList.get(j).getCategory().equals(category)) {
                                break;
                            } else {
                                j++;
                            }
                        }
                        position = j;
                        DTHChannel channel;
                        if (position > -1) {
                            // An existing category gets this channel appended to its details, and
                            // the group is written back at the same index.
                            channel = channelList.get(position);
                            ArrayList<DTHChannelDetails> channelDetails = channel.getDetailsList();
                            channelDetails.add(details);
                            channel.setDetailsList(channelDetails);
                            channelList.set(position, channel);
                        } else {
                            // A new category starts its own group, with this channel as the first
                            // entry, at the end of the list.
                            ArrayList<DTHChannelDetails> newChannelDetails = new ArrayList<>();
                            newChannelDetails.add(details);
                            channel = new DTHChannel(category, newChannelDetails);
                            channelList.add(channel);
                        }
                    }
                    // Opens the channel screen with the plan name and the grouped list. Passing
                    // the list as a Serializable extra needs DTHChannel and DTHChannelDetails to
                    // be serializable as well.
                    Intent intent = new Intent(requireContext(), AdisDTHChannelsActivity.class);
                    intent.putExtra("PackageName", DthPlanListFragment.this.packageName);
                    intent.putExtra("channelList", (Serializable) channelList);
                    startActivity(intent);
                    // Returning here keeps the message branch below for any status other than "1"
                    // only.
                    return;
                }
                // For example, a status of "0" shows the server's message text instead of opening
                // any screen.
                AppUtils.showMessage(requireContext(), object.getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the caller to put the plan list in the arguments under the key plansList.
        this.plans = (ArrayList) getArguments().getSerializable("plansList");
        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_plan, container, false);
        this.listView = (ListView) view.findViewById(R.id.lvPlans);
        this.listView.setAdapter(new DthPlanAdapter(requireContext(), this.plans));
        // Inflated without a parent here, and only attached to the list's parent in the next step.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // The empty view is attached to the list's parent in this fragment's layout, using the
        // list's layout params.
        ((ViewGroup) this.listView.getParent()).addView(emptyView, this.listView.getLayoutParams());
        // The ListView shows emptyView in place of itself while the adapter holds no plans.
        this.listView.setEmptyView(emptyView);
        return view;
    }
}

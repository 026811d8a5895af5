/*
 * Builds the settings screen from two parts: a vertical list of seven fixed help, policy and app
 * entries, and a grid of other services whose cells depend on the user's id and on service flags.
 * For ids beginning with DT or MD, onCreateView sends a ServiceFlagsRequest and the grid is built
 * only when the flags reach onFlagsChanged; other users get the grid at once. The context field,
 * set in onAttach and cleared in onDetach, lets onFlagsChanged drop a flags result that arrives
 * after the fragment has left its activity. Taps in both parts are routed by comparing the entry's
 * title with string resources.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.core.AppUtils;
import app.core.FlagsListener;
import app.core.GridMenuItem;
import app.core.ViewUtils;

import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.other_services.BankDetails;
import com.fennotro.other_services.CustomerBanks;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.HelpNew;
import com.fennotro.settings.Support;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import app.core.AppConstants;
import app.requests.ServiceFlagsRequest;

/**
 * Serves as the FlagsListener for the service-flags request it sends, so the flag fields below are
 * filled through onFlagsChanged.
 */
public class SettingsFragment extends Fragment implements FlagsListener {

    /**
     * Set only between onAttach and onDetach; onFlagsChanged tests it for null to ignore callbacks
     * that arrive while detached.
     */
    public Context context;
    public LinearLayout settingsLayout;
    public GridLayout otherServicesGrid;

    /**
     * All four flags start false and change only in onFlagsChanged. buildServiceGrid reads them to
     * decide on the add/debit fund and create package cells, and the click handlers pass them on
     * as extras. They stay false for ids not beginning with DT or MD, since no request is sent for
     * those users.
     */
    public Boolean credit = false, debit = false, createPackageEnabled = false, editPackageEnabled = false;

    /**
     * Public no-argument constructor, which the Fragment framework uses to recreate the fragment.
     */
    public SettingsFragment() { }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        otherServicesGrid = view.findViewById(R.id.glOtherServices);
        settingsLayout = view.findViewById(R.id.llSettings);

        // For DT or MD ids the grid stays empty until the request's result reaches onFlagsChanged,
        // because only that callback builds it for these users.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            new ServiceFlagsRequest(requireContext(), requireActivity(), this, 3).send();
        } else {
            buildServiceGrid();
        }

        // Seven fixed entries; their order here must match the index-based subtitle chain in the
        // loop below.
        ArrayList<GridMenuItem> settingsList = new ArrayList<>();
        settingsList.add(new GridMenuItem(R.drawable.ic_outline_live_help_24, getResources().getString(R.string.help)));
        settingsList.add(new GridMenuItem(R.drawable.ic_outline_call_24, getResources().getString(R.string.support)));
        settingsList.add(new GridMenuItem(R.drawable.ic_baseline_help_outline_24, getResources().getString(R.string.faq)));
        settingsList.add(new GridMenuItem(R.drawable.ic_baseline_security_24, getResources().getString(R.string.privacy_policy)));
        settingsList.add(new GridMenuItem(R.drawable.ic_outline_book_24, getResources().getString(R.string.terms_and_conditions)));
        settingsList.add(new GridMenuItem(R.drawable.ic_outline_rate_review_24, getResources().getString(R.string.rate_app)));
        settingsList.add(new GridMenuItem(R.drawable.ic_outline_settings_24, getResources().getString(R.string.app_settings)));

        // Any children the layout already holds are removed before the seven rows are added.
        settingsLayout.removeAllViews();
        for (int i = 0; i < settingsList.size(); i++) {
            View settingsView = LayoutInflater.from(requireContext()).inflate(R.layout.settings_view, null);

            ImageView iconView = settingsView.findViewById(R.id.imageView);
            TextView titleView = settingsView.findViewById(R.id.textView);
            TextView subtitleView = settingsView.findViewById(R.id.tvHelp);

            // Subtitles are picked by position, not by title, from index 0 for help to index 6 for
            // app settings; reordering settingsList without changing this chain pairs titles with
            // the wrong subtitles.
            if (i == 0) {
                subtitleView.setText(R.string.help_subheading);
            } else if (i == 1) {
                subtitleView.setText(R.string.support_subheading);
            } else if (i == 2) {
                subtitleView.setText(R.string.faq_subheading);
            } else if (i == 3) {
                subtitleView.setText(R.string.privacy_policy_subheading);
            } else if (i == 4) {
                subtitleView.setText(R.string.terms_and_conditions_subheading);
            } else if (i == 5) {
                subtitleView.setText(R.string.rate_app_subheading);
            } else if (i == 6) {
                subtitleView.setText(R.string.app_settings_subheading);
            }

            // item is a fresh local on each pass, so every row's click listener keeps its own
            // entry.
            GridMenuItem item = settingsList.get(i);
            iconView.setImageResource(item.icon);
            titleView.setText(item.title);

            settingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent;
                    // The title is compared with the resource text at tap time; a title matching
                    // none of the branches falls to the final return, and the tap does nothing.
                    if (item.title.equals(getResources().getString(R.string.help))) {
                        intent = new Intent(requireContext(), HelpNew.class);
                    } else if (item.title.equals(getResources().getString(R.string.support))) {
                        intent = new Intent(requireContext(), Support.class);
                    } else if (item.title.equals(getResources().getString(R.string.faq))) {
                        intent = new Intent(requireContext(), FAQ.class);
                    } else if (item.title.equals(getResources().getString(R.string.privacy_policy))) {
                        // Privacy policy and terms both open WebViewActivity, told apart only by
                        // the Title and Url extras.
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
                        intent.putExtra("Url", AppConstants.PRIVACY_POLICY_URL);
                    } else if (item.title.equals(getResources().getString(R.string.rate_app))) {
                        // Rate app hands the context to AppUtils.rateApp and returns, so no intent
                        // is started for this entry.
                        Context context = requireContext();
                        requireActivity();
                        AppUtils.rateApp(context);
                        return;
                    } else if (item.title.equals(getResources().getString(R.string.app_settings))) {
                        intent = new Intent(requireContext(), AppSettings.class);
                    } else if (item.title.equals(getResources().getString(R.string.terms_and_conditions))) {
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConstants.TERMS_URL);
                    } else {
                        return;
                    }
                    startActivity(intent);
                }
            });

            // The shared click effect is applied before the row is added to the list.
            ViewUtils.applyClickEffect(settingsView);
            settingsLayout.addView(settingsView);
        }
        return view;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept so onFlagsChanged can tell whether the fragment is still attached.
        this.context = context;
    }

    /**
     * The host activity is cast to HomeActivity before lockDrawer is called, so hosting this
     * fragment in any other activity throws ClassCastException.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    /**
     * Stores the credit, debit and package flags from the request and rebuilds the grid, but only
     * while context is set, so a result arriving after onDetach changes nothing.
     */
    @Override
    public final void onFlagsChanged(Boolean credit, Boolean debit, Boolean createPackage, Boolean editPackage, Boolean dmtCredit, Boolean dmtDebit) {
        if (context != null) {
            this.credit = credit;
            this.debit = debit;
            this.createPackageEnabled = createPackage;
            this.editPackageEnabled = editPackage;
            buildServiceGrid();
        }
    }

    /**
     * Rebuilds the other-services grid from the user's id and the current flags; the old cells are
     * cleared first, so a second call replaces the grid instead of adding to it.
     */
    public final void buildServiceGrid() {
        ArrayList<GridMenuItem> gridList = new ArrayList<>();
        // Add/debit fund is shown only to DT or MD ids with credit or debit set; because both
        // flags start false, it never appears before onFlagsChanged has run.
        if ((AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) && (credit || debit)) {
            gridList.add(new GridMenuItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
        }
        gridList.add(new GridMenuItem(R.drawable.ic_internal_payment_transfer, getResources().getString(R.string.internal_payment_transfer)));
        gridList.add(new GridMenuItem(R.drawable.ic_my_commission, getResources().getString(R.string.my_commission)));
        gridList.add(new GridMenuItem(R.drawable.ic_bank_details, getResources().getString(R.string.bank_details)));

        // Member registration and edit member are shown to every DT or MD id, whatever the flags.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            gridList.add(new GridMenuItem(R.drawable.ic_register, getResources().getString(R.string.member_registration)));
            gridList.add(new GridMenuItem(R.drawable.ic_baseline_how_to_reg_24, getResources().getString(R.string.edit_member)));
        }

        gridList.add(new GridMenuItem(R.drawable.ic_complaint, getResources().getString(R.string.dispute_settlement)));
        gridList.add(new GridMenuItem(R.drawable.ic_customer_care, getResources().getString(R.string.customer_care)));
        gridList.add(new GridMenuItem(R.drawable.ic_add_bank, getResources().getString(R.string.add_bank)));

        // Create package needs a DT or MD id and at least one of the two package flags.
        if ((AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) && (createPackageEnabled || editPackageEnabled)) {
            gridList.add(new GridMenuItem(R.drawable.ic_create_package, getResources().getString(R.string.create_package)));
        }

        gridList.add(new GridMenuItem(R.drawable.ic_gift, getResources().getString(R.string.rewards)));

        // Pads the list with blank items up to a multiple of three. Example: an id not beginning
        // with DT or MD gives seven items, 7 % 3 = 1 and offset = 2, so nine cells. A DT or MD id
        // with every flag set gives eleven items, offset = 1, so twelve cells. A DT or MD id with
        // no flags gives nine items and no padding.
        if (gridList.size() % 3 != 0) {
            int offset = 3 - gridList.size() % 3;
            for (int i = 0; i < offset; i++) gridList.add(new GridMenuItem(0, ""));
        }

        otherServicesGrid.removeAllViews();
        for (int i = 0; i < gridList.size(); i++) {
            View gridIcon = LayoutInflater.from(requireContext()).inflate(R.layout.gridview_item_1, null);

            ImageView iconView = gridIcon.findViewById(R.id.imageView);
            TextView labelView = gridIcon.findViewById(R.id.textView);
            CardView cardView = gridIcon.findViewById(R.id.cardView);

            GridMenuItem item = gridList.get(i);
            iconView.setImageResource(item.icon);
            labelView.setText(item.title);

            // Blank padding cells, marked by icon 0, are made INVISIBLE so they keep their grid
            // space and fill out the last row without showing.
            if (item.icon == 0) gridIcon.setVisibility(View.INVISIBLE);

            gridIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent;
                    if (item.title.equals(getResources().getString(R.string.add_debit_fund))) {
                        // FundTransfer receives the credit and debit fields as they stand at tap
                        // time, plus is_dmt_wallet set to false.
                        intent = new Intent(requireContext(), FundTransfer.class);
                        intent.putExtra("is_credit", credit);
                        intent.putExtra("is_debit", debit);
                        intent.putExtra("is_dmt_wallet", false);
                    } else if (item.title.equals(getResources().getString(R.string.my_commission))) {
                        intent = new Intent(requireContext(), MyCommission.class);
                    } else if (item.title.equals(getResources().getString(R.string.bank_details))) {
                        intent = new Intent(requireContext(), BankDetails.class);
                    } else if (item.title.equals(getResources().getString(R.string.member_registration))) {
                        intent = new Intent(requireContext(), MobileVerification.class);
                    } else if (item.title.equals(getResources().getString(R.string.dispute_settlement))) {
                        intent = new Intent(requireContext(), DisputeSummary.class);
                    } else if (item.title.equals(getResources().getString(R.string.customer_care))) {
                        intent = new Intent(requireContext(), DTHCustomerCare.class);
                    } else if (item.title.equals(getResources().getString(R.string.add_bank))) {
                        intent = new Intent(requireContext(), CustomerBanks.class);
                    } else if (item.title.equals(getResources().getString(R.string.create_package))) {
                        // Packages receives both package flags as extras.
                        intent = new Intent(requireContext(), Packages.class);
                        intent.putExtra("is_create_package", createPackageEnabled);
                        intent.putExtra("is_edit_package", editPackageEnabled);
                    } else if (item.title.equals(getResources().getString(R.string.rewards))) {
                        intent = new Intent(requireContext(), Rewards.class);
                    } else if (item.title.equals(getResources().getString(R.string.edit_member))) {
                        // Edit member reuses MemberTransactionHistory, marked by isEditMember set
                        // to true.
                        intent = new Intent(requireContext(), MemberTransactionHistory.class);
                        intent.putExtra("isEditMember", true);
                    } else if (item.title.equals(getResources().getString(R.string.internal_payment_transfer))) {
                        intent = new Intent(requireContext(), RTToRTTransfer.class);
                    } else {
                        // Any title matching no branch returns without starting an activity.
                        return;
                    }
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(gridIcon);

            // Each cell gets an undefined column, so GridLayout places cells in order, and a
            // column weight of 1, so the columns share the width equally.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            otherServicesGrid.addView(gridIcon, params);
        }

        // Cell widths depend on the grid's measured size, which is known only after layout, so the
        // sizing waits for a global layout pass.
        otherServicesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Sizing the cells lays the grid out again, which would call this listener again
                // without end; the cells are sized once, after the first layout.
                otherServicesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int screenWidth = otherServicesGrid.getWidth();
                int screenHeight = otherServicesGrid.getHeight();

                int columnCount = otherServicesGrid.getColumnCount();
                int rowCount = otherServicesGrid.getRowCount();

                // Example: a 1080 px wide grid with three columns gives 360 px per column; each
                // cell becomes 350 px wide with 5 px margins on both sides, 360 px in all.
                int columnWidth = screenWidth / columnCount;
                int rowHeight = screenHeight / rowCount;

                // Visits rows times columns children by index, so every row must be full; the
                // padding above gives that when the grid has three columns, because getChildAt
                // returns null for an index past the last child.
                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < columnCount; col++) {
                        int index = row * columnCount + col;
                        View view = otherServicesGrid.getChildAt(index);
                        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.width = columnWidth - 10;
                        layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                        layoutParams.setMargins(5, 5, 5, 5);
                        otherServicesGrid.getChildAt(index).setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing context marks the fragment as detached for onFlagsChanged.
        context = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}

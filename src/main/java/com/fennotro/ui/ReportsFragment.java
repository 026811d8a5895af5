package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.core.AppUtils;
import app.core.ImageGridAdapter;

import com.fennotro.HomeActivity;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.other_services.MyCommission;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberDownline;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MyDownline;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TotalTeamMembers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;

import java.util.ArrayList;
import app.util.InputUtils;

/**
 * Grid of report shortcuts. Every account gets eight entries; ids starting with "DT" or "MD" get
 * five member entries after them. Tapping an entry opens the matching report activity.
 */
public class ReportsFragment extends Fragment {

    public GridView menuGrid;

    public ReportsFragment() {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The cast throws ClassCastException unless the host activity is a HomeActivity.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        menuGrid = view.findViewById(R.id.gvMenu);

        // labels and imageIds are built in the same order and under the same conditions, so entry
        // i of one belongs with entry i of the other. Any entry added, removed or moved here must
        // change both lists the same way.
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getResources().getString(R.string.transaction_history));
        labels.add(getResources().getString(R.string.wallet_summary));
        labels.add(getResources().getString(R.string.my_earning));
        labels.add(getResources().getString(R.string.commission_report));
        labels.add(getResources().getString(R.string.payment_history));
        labels.add(getResources().getString(R.string.todays_sales_report));
        labels.add(getResources().getString(R.string.recharge_report));
        labels.add(getResources().getString(R.string.transaction_report));
        labels.add(getResources().getString(R.string.qr_collection_report));
        labels.add(getResources().getString(R.string.deposit_history));
        labels.add(getResources().getString(R.string.internal_payment_transfer_report));
        labels.add(getResources().getString(R.string.credit_debit_report));

        // This prefix test must stay identical to the one guarding the matching icons below.
        // Otherwise the two lists differ in length and labels no longer line up with icons.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            labels.add(getResources().getString(R.string.member_credit_debit_report));
            labels.add(getResources().getString(R.string.member_report));
            labels.add(getResources().getString(R.string.member_transaction_history));
            labels.add(getResources().getString(R.string.member_profit_report));
            labels.add(getResources().getString(R.string.member_wallet_topup));
            labels.add(getResources().getString(R.string.downline_report));
            labels.add(getResources().getString(R.string.my_downline));
            labels.add(getResources().getString(R.string.member_downline));
            labels.add(getResources().getString(R.string.total_team_members));
        }

        ArrayList<Integer> imageIds = new ArrayList<>();
        imageIds.add(R.drawable.ic_transaction_history);
        imageIds.add(R.drawable.ic_wallet_summary);
        imageIds.add(R.drawable.ic_earning);
        imageIds.add(R.drawable.ic_commission);
        imageIds.add(R.drawable.ic_payment_history);
        imageIds.add(R.drawable.ic_sale);
        imageIds.add(R.drawable.ic_postpaid);
        imageIds.add(R.drawable.ic_transaction_report);
        imageIds.add(R.drawable.ic_upi_icon);
        imageIds.add(R.drawable.ic_add_money);
        imageIds.add(R.drawable.ic_internal_payment_transfer);
        imageIds.add(R.drawable.ic_credit_debit);

        // Same condition as the label block above. The nine icons follow the same order as the
        // nine member labels.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            imageIds.add(R.drawable.ic_credit_debit);
            imageIds.add(R.drawable.ic_contact);
            imageIds.add(R.drawable.ic_records_search);
            imageIds.add(R.drawable.ic_member_profit);
            imageIds.add(R.drawable.ic_wallet_summary);
            imageIds.add(R.drawable.ic_baseline_supervised_user_circle_24);
            imageIds.add(R.drawable.ic_baseline_contacts_24);
            imageIds.add(R.drawable.ic_contact);
            imageIds.add(R.drawable.ic_baseline_how_to_reg_24);
        }

        // requireContext() throws if the fragment is not attached. Inside onCreateView it is
        // always attached.
        ImageGridAdapter adapter = new ImageGridAdapter(requireContext(), labels, imageIds);
        menuGrid.setAdapter(adapter);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes labels, so the grid must show labels in list order for the tap
                // to resolve to the right entry.
                String item = labels.get(position);
                Intent intent;
                // Branches are tried top to bottom and the first one that accepts item decides the
                // target. A given string resource should therefore appear in only one branch.
                if (InputUtils.isString(ReportsFragment.this, R.string.transaction_history, item)) {
                    intent = new Intent(requireContext(), TransactionHistory.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.wallet_summary, item)) {
                    intent = new Intent(requireContext(), WalletSummary.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.my_earning, item)) {
                    intent = new Intent(requireContext(), MyEarning.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.commission_report, item)) {
                    intent = new Intent(requireContext(), MyCommission.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.payment_history, item)) {
                    intent = new Intent(requireContext(), FundRequestSummary.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.todays_sales_report, item)) {
                    intent = new Intent(requireContext(), TodaysSalesReport.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.member_credit_debit_report, item)) {
                    // Starts the activity and returns here instead of falling through to the
                    // shared startActivity at the end. Either path launches the same intent.
                    intent = new Intent(requireContext(), MemberCreditDebit.class);
                    startActivity(intent);
                    return;
                } else if (InputUtils.isString(ReportsFragment.this, R.string.member_report, item)) {
                    intent = new Intent(requireContext(), MemberReport.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.member_transaction_history, item)) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.member_profit_report, item)) {
                    // Opens the same activity as the member transaction history branch. The only
                    // difference between the two intents is the isProfitReport extra.
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isProfitReport", true);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.recharge_report, item)) {
                    intent = new Intent(requireContext(), RechargeReport.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.transaction_report, item)) {
                    intent = new Intent(requireContext(), TransactionReport.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.qr_collection_report, item)) {
                    intent = new Intent(requireContext(), QRCollectionReport.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.dmt_report, item)) {
                    intent = new Intent(requireContext(), DMTTransactionHistory.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.aeps_report, item)) {
                    intent = new Intent(requireContext(), AEPSTransactionHistory.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.dth_wrong_recharge, item)) {
                    intent = new Intent(requireContext(), DTHWrongRechargeList.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.deposit_history, item)) {
                    intent = new Intent(requireContext(), DepositHistory.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.credit_debit_report, item)) {
                    intent = new Intent(requireContext(), MemberCreditDebit.class);
                    // Same activity as the member credit/debit branch. Here the isSelfReport extra
                    // is set to true.
                    intent.putExtra("isSelfReport", true);
                    startActivity(intent);
                    return;
                } else if (InputUtils.isString(ReportsFragment.this, R.string.member_wallet_topup, item)) {
                    // Again MemberTransactionHistory, this time told apart by the
                    // isWalletTopupReport extra.
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isWalletTopupReport", true);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.downline_report, item)) {
                    intent = new Intent(requireContext(), MyDownline.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.my_downline, item)) {
                    intent = new Intent(requireContext(), MyDownline.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.member_downline, item)) {
                    intent = new Intent(requireContext(), MemberDownline.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.total_team_members, item)) {
                    intent = new Intent(requireContext(), TotalTeamMembers.class);
                } else if (InputUtils.isString(ReportsFragment.this, R.string.internal_payment_transfer_report, item)) {
                    intent = new Intent(requireContext(), InternalPaymentTransferReport.class);
                } else {
                    // A label that matches no branch opens nothing.
                    return;
                }

                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}

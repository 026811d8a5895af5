/*
 * Routes a tap on a home service tile to its screen by comparing the tile's title with localized
 * string resources. Mobile tiles open MobileActivity with a ServiceType extra. Several bill tiles
 * open their own activities with no extras. Credit card, loan EMI and cable TV open
 * SelectOperatorNew with a numeric service ID. A group of tiles only shows a coming-soon message,
 * and unmatched titles do nothing. Each branch that opens a screen only builds its intent; the
 * single launch happens at the end.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.core.AppUtils;
import app.core.GridMenuItem;
import app.core.ResultCodes;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.shreerecharge.R;
import app.util.InputUtils;

public final class ServiceClickListener implements View.OnClickListener {

    public final HomeFragment1.ServiceGridData parent;
    public final GridMenuItem service;

    public ServiceClickListener(HomeFragment1.ServiceGridData parent, GridMenuItem service) {
        this.parent = parent;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Titles are compared with getString on every tap, so matching follows the current locale;
        // the first equal resource wins, and a null title throws NullPointerException.
        if (service.title.equals(parent.fragment.getResources().getString(R.string.prepaid))) {
            intent = new Intent(parent.fragment.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Prepaid-Mobile");
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.postpaid))) {
            // Prepaid and postpaid open the same activity, and only the ServiceType extra tells
            // the two flows apart.
            intent = new Intent(parent.fragment.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Postpaid-Mobile");
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.dth))) {
            // DTH, landline, electricity, gas and insurance branches attach no extras, so those
            // activities receive only the launch.
            intent = new Intent(parent.fragment.requireContext(), DTHActivity.class);
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.landline))) {
            intent = new Intent(parent.fragment.requireContext(), Landline.class);
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.electricity))) {
            intent = new Intent(parent.fragment.requireContext(), Electricity.class);
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.gas))) {
            intent = new Intent(parent.fragment.requireContext(), Gas.class);
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.insurance))) {
            intent = new Intent(parent.fragment.requireContext(), Insurance.class);
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.broadband)) ||
                service.title.equals(parent.fragment.getResources().getString(R.string.fastag)) ||
                service.title.equals(parent.fragment.getResources().getString(R.string.water)) ||
                service.title.equals(parent.fragment.getResources().getString(R.string.loan_repayment)) ||
                service.title.equals(parent.fragment.getResources().getString(R.string.micro_atm))) {
            // These tiles have no screen here: a coming-soon message is shown and the method
            // returns before startActivity is reached.
            Context context = parent.fragment.requireContext();
            Integer resultCode = ResultCodes.INFO;
            AppUtils.showMessage(context, parent.fragment.getResources().getString(R.string.coming_soon));
            return;
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.credit_card))) {
            intent = new Intent(parent.fragment.requireContext(), SelectOperatorNew.class);
            // The numbers 11, 12 and 13 are the only per-service difference among these three
            // branches; each is passed with the ServiceID and ServiceName keys and the tile's
            // label resource.
            InputUtils.putServiceExtras(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.loan_emi))) {
            intent = new Intent(parent.fragment.requireContext(), SelectOperatorNew.class);
            InputUtils.putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
        } else if (service.title.equals(parent.fragment.getResources().getString(R.string.cable_tv))) {
            intent = new Intent(parent.fragment.requireContext(), SelectOperatorNew.class);
            InputUtils.putServiceExtras(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
        } else {
            // An unrecognised title returns silently, so a new tile needs its own branch or
            // tapping it does nothing.
            return;
        }

        // Launched from the fragment, so, like requireContext above, this needs the fragment to be
        // attached.
        parent.fragment.startActivity(intent);
    }
}

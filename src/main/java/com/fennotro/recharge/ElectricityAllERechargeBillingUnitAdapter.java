/*
 * Renders billing units in the billing_unit_row layout: the base ArrayAdapter writes each unit's
 * toString text into txt1, and getView adds the unit's billingUnitName in txt2, fetched through
 * the adapter attached to the owning screen's billingUnitEdit field.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.shreerecharge.R;

import java.util.List;

public final class ElectricityAllERechargeBillingUnitAdapter extends ArrayAdapter<ElectricityAllERecharge.BillingUnit> {
    public final ElectricityAllERecharge recharge;

    public ElectricityAllERechargeBillingUnitAdapter(ElectricityAllERecharge recharge, Context context, List<ElectricityAllERecharge.BillingUnit> items) {
        super(context, R.layout.billing_unit_row, R.id.txt1, items);
        this.recharge = recharge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);

        TextView txt = itemView.findViewById(R.id.txt2);
        // The name comes from billingUnitEdit's current adapter at the same position, so that
        // field must hold this adapter, or one with the same item order, whenever rows are drawn.
        txt.setText(((ElectricityAllERecharge.BillingUnit) recharge.billingUnitEdit.getAdapter().getItem(position)).billingUnitName);

        return itemView;
    }
}

/*
 * Renders billing units in the billing_unit_row layout: the base ArrayAdapter fills txt1 from each
 * unit's toString, and getView adds the unit's name in txt2, read through the adapter attached to
 * the owning screen's txtBillingUnit field.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.shreerecharge.R;

import java.util.List;

public final class ElectricityEuronetBillingUnitAdapter extends ArrayAdapter<ElectricityEuronet.BillingUnit> {
    public final ElectricityEuronet euronet;

    public ElectricityEuronetBillingUnitAdapter(ElectricityEuronet euronet, Context context, List<ElectricityEuronet.BillingUnit> items) {
        super(context, R.layout.billing_unit_row, R.id.txt1, items);
        this.euronet = euronet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);

        TextView txt = itemView.findViewById(R.id.txt2);
        // The unit comes from txtBillingUnit's current adapter at this position, so that field
        // must hold this adapter, or one with identical order, when rows render.
        txt.setText(((ElectricityEuronet.BillingUnit) euronet.txtBillingUnit.getAdapter().getItem(position)).name);

        return itemView;
    }
}

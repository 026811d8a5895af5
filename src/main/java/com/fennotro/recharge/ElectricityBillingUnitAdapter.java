/*
 * Renders billing unit items in the billing_unit_row layout: the base ArrayAdapter writes each
 * item's toString text into txt1, and getView adds the item's name in txt2, read through the
 * adapter attached to the owning screen's billingUnitField.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.shreerecharge.R;

import java.util.List;
import android.widget.AutoCompleteTextView;

public final class ElectricityBillingUnitAdapter extends ArrayAdapter<Electricity.BillingUnitItem> {
    public final Electricity electricity;

    public ElectricityBillingUnitAdapter(Electricity electricity, Context context, List<Electricity.BillingUnitItem> items) {
        super(context, R.layout.billing_unit_row, R.id.txt1, items);
        this.electricity = electricity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);

        TextView txt = itemView.findViewById(R.id.txt2);
        // The item is taken from billingUnitField's current adapter at this position, so that
        // field must hold this adapter, or one with the same order, when rows are drawn.
        txt.setText(((Electricity.BillingUnitItem) electricity.billingUnitField.getAdapter().getItem(position)).name);

        return itemView;
    }
}

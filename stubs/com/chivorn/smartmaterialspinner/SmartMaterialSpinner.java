// Stand-in for SmartMaterialSpinner (com.chivorn.smartmaterialspinner), which is not served here.
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A drop-down list of items, each shown by its toString(). Nothing is selected until the user picks
 * an item, so getSelectedItem() is null until then.
 */
public class SmartMaterialSpinner<T> extends Spinner {

    public List<T> items;
    public boolean picked = false;

    public SmartMaterialSpinner(Context context) {
        this(context, (AttributeSet) null);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these items. */
    public void setItem(List<T> items) {
        this.items = items;
        picked = false;
        setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_spinner_dropdown_item, items));
    }

    @Override
    public void setSelection(int position) {
        picked = true;
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        picked = true;
        super.setSelection(position, animate);
    }

    @Override
    public Object getSelectedItem() {
        return picked ? super.getSelectedItem() : null;
    }
}

// Stand-in for AnyChart's linear axis (com.anychart:AnyChart-Android is not served here).
package com.anychart.core.axes;

import com.anychart.core.ui.LabelsFactory;

public class Linear {

    public LabelsFactory labels = new LabelsFactory();

    public LabelsFactory labels() {
        return labels;
    }
}

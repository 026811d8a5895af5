// Stand-in for AnyChart's label settings (com.anychart:AnyChart-Android is not served here): the
// text format of an axis's labels.
package com.anychart.core.ui;

public class LabelsFactory {

    /** Label text; "{%Value}" stands for the value at the label. */
    public String format = "{%Value}";

    public LabelsFactory format(String format) {
        this.format = format;
        return this;
    }
}

// Stand-in for AnyChart's x/value data point (com.anychart:AnyChart-Android is not served here).
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    /** A point with category x (the column's label) and a numeric value (the column's height). */
    public ValueDataEntry(String x, Number value) {
        setValue("x", x);
        setValue("value", value);
    }
}

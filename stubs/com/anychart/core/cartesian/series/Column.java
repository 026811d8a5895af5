// Stand-in for AnyChart's column series (com.anychart:AnyChart-Android is not served here): the
// points AnyChartView draws as columns, their colour and their tooltip.
package com.anychart.core.cartesian.series;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.ui.Tooltip;

import java.util.ArrayList;
import java.util.List;

public class Column {

    public ArrayList<DataEntry> data = new ArrayList<>();
    /** Fill colour as "#rrggbb" text, or null for the default colour. */
    public String color;
    public Tooltip tooltip = new Tooltip();

    public Column(List<DataEntry> data) {
        if (data != null) this.data.addAll(data);
    }

    public Column color(String color) {
        this.color = color;
        return this;
    }

    public Tooltip tooltip() {
        return tooltip;
    }
}

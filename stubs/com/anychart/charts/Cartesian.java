// Stand-in for AnyChart's cartesian chart (com.anychart:AnyChart-Android is not served here): holds
// its series and settings; AnyChartView draws it.
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.ChartCredits;
import com.anychart.core.ui.Tooltip;
import com.anychart.core.utils.Interactivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Cartesian extends Chart {

    public ArrayList<Column> series = new ArrayList<>();
    /**
     * Animation, credits, the chart-level tooltip and interactivity are only stored in this stub;
     * AnyChartView never reads them, where AnyChart applies them.
     */
    public Boolean animation = Boolean.TRUE;
    public ChartCredits credits = new ChartCredits();
    public com.anychart.scales.Linear yScale = new com.anychart.scales.Linear();
    /** Y axes by index, made on first use. */
    public HashMap<Integer, com.anychart.core.axes.Linear> yAxes = new HashMap<>();
    public Tooltip tooltip = new Tooltip();
    public Interactivity interactivity = new Interactivity();

    /** Adds a column series showing data. */
    public Column column(List<DataEntry> data) {
        Column column = new Column(data);
        series.add(column);
        return column;
    }

    public Cartesian animation(Boolean enabled) {
        this.animation = enabled;
        return this;
    }

    public ChartCredits credits() {
        return credits;
    }

    public com.anychart.scales.Linear yScale() {
        return yScale;
    }

    public com.anychart.core.axes.Linear yAxis(Number index) {
        com.anychart.core.axes.Linear axis = yAxes.get(index.intValue());
        if (axis == null) {
            axis = new com.anychart.core.axes.Linear();
            yAxes.put(index.intValue(), axis);
        }
        return axis;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public Interactivity interactivity() {
        return interactivity;
    }
}

// Stand-in for AnyChart's chart factory (com.anychart:AnyChart-Android is not served here).
package com.anychart;

import com.anychart.charts.Cartesian;

public class AnyChart {

    /** A new, empty column chart. */
    public static Cartesian column() {
        return new Cartesian();
    }
}

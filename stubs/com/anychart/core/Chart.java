// Stand-in for AnyChart's chart base class (com.anychart:AnyChart-Android is not served here): what
// AnyChartView.setChart takes.
package com.anychart.core;

public abstract class Chart {
}

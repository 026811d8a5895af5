// Stand-in for AnyChart's TooltipPositionMode setting (com.anychart:AnyChart-Android is not served here): only
// the value the app uses.
package com.anychart.enums;

/**
 * What a chart's tooltip is positioned against.
 */
public enum TooltipPositionMode {
    POINT("point");

    /** The setting's name in the chart library. */
    public final String value;

    TooltipPositionMode(String value) {
        this.value = value;
    }
}

// Stand-in for AnyChart's Anchor setting (com.anychart:AnyChart-Android is not served here): only
// the value the app uses.
package com.anychart.enums;

/**
 * Where a tooltip is anchored to its position point.
 */
public enum Anchor {
    CENTER_BOTTOM("center-bottom");

    /** The setting's name in the chart library. */
    public final String value;

    Anchor(String value) {
        this.value = value;
    }
}

// Stand-in for AnyChart's Position setting (com.anychart:AnyChart-Android is not served here): only
// the value the app uses.
package com.anychart.enums;

/**
 * A point of an element (a column, a tooltip) that another element is placed at.
 */
public enum Position {
    CENTER_BOTTOM("center-bottom");

    /** The setting's name in the chart library. */
    public final String value;

    Position(String value) {
        this.value = value;
    }
}

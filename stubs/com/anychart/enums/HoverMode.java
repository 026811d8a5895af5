// Stand-in for AnyChart's HoverMode setting (com.anychart:AnyChart-Android is not served here): only
// the value the app uses.
package com.anychart.enums;

/**
 * Which points are highlighted together when one is hovered.
 */
public enum HoverMode {
    BY_X("by-x");

    /** The setting's name in the chart library. */
    public final String value;

    HoverMode(String value) {
        this.value = value;
    }
}

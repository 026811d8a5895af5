// Stand-in for AnyChart's linear scale (com.anychart:AnyChart-Android is not served here).
package com.anychart.scales;

public class Linear {

    /** The lowest value the scale shows, or null to start from the data's own lowest value. */
    public Number minimum;

    public Linear minimum(Number minimum) {
        this.minimum = minimum;
        return this;
    }
}

// Stand-in for AnyChart's credits line (com.anychart:AnyChart-Android is not served here): whether
// the chart shows its credits text.
package com.anychart.core.ui;

public class ChartCredits {

    public Boolean enabled = Boolean.TRUE;

    public ChartCredits enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}

// Stand-in for AnyChart's interactivity settings (com.anychart:AnyChart-Android is not served here).
package com.anychart.core.utils;

import com.anychart.enums.HoverMode;

public class Interactivity {

    public HoverMode hoverMode;

    public Interactivity hoverMode(HoverMode hoverMode) {
        this.hoverMode = hoverMode;
        return this;
    }
}

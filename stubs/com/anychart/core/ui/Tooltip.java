// Stand-in for AnyChart's tooltip settings (com.anychart:AnyChart-Android is not served here): holds
// what the app sets; AnyChartView shows it for the column that is tapped.
package com.anychart.core.ui;

import com.anychart.enums.Anchor;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;

public class Tooltip {

    /** Title text; "{%X}" stands for the point's category. */
    public String titleFormat = "{%X}";
    /** Body text; "{%Value}" stands for the point's value. */
    public String format = "{%Value}";
    public Position position;
    public Anchor anchor;
    public Number offsetX = 0;
    public Number offsetY = 0;
    public TooltipPositionMode positionMode;

    public Tooltip titleFormat(String format) {
        this.titleFormat = format;
        return this;
    }

    public Tooltip format(String format) {
        this.format = format;
        return this;
    }

    public Tooltip position(Position position) {
        this.position = position;
        return this;
    }

    public Tooltip anchor(Anchor anchor) {
        this.anchor = anchor;
        return this;
    }

    public Tooltip offsetX(Number offset) {
        this.offsetX = offset;
        return this;
    }

    public Tooltip offsetY(Number offset) {
        this.offsetY = offset;
        return this;
    }

    public Tooltip positionMode(TooltipPositionMode mode) {
        this.positionMode = mode;
        return this;
    }
}

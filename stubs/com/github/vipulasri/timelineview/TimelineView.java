// Stand-in for TimelineView (com.github.vipulasri.timelineview), which is not served here.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One step of a vertical timeline: a marker drawn in the middle with a line above and below it.
 * The first step has no line above and the last none below.
 */
public class TimelineView extends View {

    public static final class LineType {
        public static final int NORMAL = 0;
        public static final int START = 1;
        public static final int END = 2;
        public static final int ONLYONE = 3;
    }

    public Drawable marker;
    public int lineType = LineType.NORMAL;
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    /** Sets which lines are drawn: one of LineType. */
    public void initLine(int lineType) {
        this.lineType = lineType;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        int size = Math.min(getWidth(), getHeight()) / 2;
        int top = (getHeight() - size) / 2;
        if (lineType == LineType.NORMAL || lineType == LineType.END) {
            canvas.drawLine(x, 0, x, top, linePaint);
        }
        if (lineType == LineType.NORMAL || lineType == LineType.START) {
            canvas.drawLine(x, top + size, x, getHeight(), linePaint);
        }
        if (marker != null) {
            int left = (int) (x - size / 2f);
            marker.setBounds(left, top, left + size, top + size);
            marker.draw(canvas);
        }
    }
}

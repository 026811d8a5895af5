/*
 * Bottom navigation bar drawn as a filled shape with a dip in its top edge. onSizeChanged rebuilds
 * outlinePath from the new size, and onDraw paints that path in faint gray after the default
 * drawing, over a transparent background. The Point fields are working coordinates reused on every
 * resize, so until a size change has run, onDraw paints an empty path.
 */
package com.fennotro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fennotro.shreerecharge.R;
import androidx.core.content.ContextCompat;

public class CustomBottomNavigationView extends BottomNavigationView {

    public Paint fillPaint;
    public int viewWidth, viewHeight;
    public Point notchStart = new Point();
    public Point notchCenter = new Point();
    public Point centerPoint = new Point();
    public Point leftControl = new Point();
    public Point rightControl = new Point();
    public Point notchEnd = new Point();
    public Point rightInnerControl = new Point();
    public Point rightOuterControl = new Point();
    public Path outlinePath = new Path();

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(ContextCompat.getColor(getContext(), (R.color.faint_gray)));
        setBackgroundColor(Color.TRANSPARENT);
        setElevation(10);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(outlinePath, fillPaint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Outline with a curved notch cut into the middle of the top edge
        final int r = 128, r2 = 64, r3 = 64, r4 = 16;
        viewWidth = getWidth() / 1;
        viewHeight = getHeight() / 1;
        // All offsets are raw pixels, so the notch does not scale with screen density; at width
        // 1080 the notch spans x 391 to 689 and bottoms out at (540, 80).
        notchStart.set(viewWidth / 2 - r - 21, 0);
        notchCenter.set(viewWidth / 2, 80);
        // From here on, centerPoint is the same object as notchCenter: the Point created for it at
        // construction is dropped, and both names see later updates.
        centerPoint = notchCenter;
        notchEnd.set(viewWidth / 2 + r + 21, 0);
        // At width 1080 the control points are (471,0), (476,80), (604,80) and (609,0); each lies
        // level with the curve end beside it, so the edge meets the dip and the dip's bottom
        // without a corner.
        leftControl.set(notchStart.x + r2 + r4, notchStart.y);
        rightControl.set(notchCenter.x - r2, notchCenter.y);
        rightOuterControl.set(centerPoint.x + r - r3, centerPoint.y);
        rightInnerControl.set(notchEnd.x - r2 - r4, notchEnd.y);

        // Cleared first so repeated resizes replace the outline instead of appending a second
        // shape.
        outlinePath.reset();
        outlinePath.moveTo(0, 0);
        outlinePath.lineTo(notchStart.x, notchStart.y);
        // The first curve runs from notchStart down to the notch bottom, the second back up to
        // notchEnd; together they form the dip, and the lines that follow close the rest of the
        // rectangle.
        outlinePath.cubicTo(leftControl.x, leftControl.y, rightControl.x, rightControl.y, notchCenter.x, notchCenter.y);
        outlinePath.cubicTo(rightOuterControl.x, rightOuterControl.y, rightInnerControl.x, rightInnerControl.y, notchEnd.x, notchEnd.y);
        outlinePath.lineTo(viewWidth, 0);
        outlinePath.lineTo(viewWidth, viewHeight);
        outlinePath.lineTo(0, viewHeight);
        outlinePath.close();
    }
}

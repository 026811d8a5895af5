// Stand-in for the barcode scanner library (me.dm7.barcodescanner, not served here): a view that
// darkens everything outside the framing rectangle and outlines it.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * This stub darkens everything outside a centred frame and outlines the frame with a fixed green
 * stroke, redrawn only when the view is invalidated; the library's view finder also draws a
 * blinking laser line across the frame and keeps re-invalidating itself to animate it.
 */
public class ViewFinderView extends View implements IViewFinder {
    public boolean squareViewFinder = false;
    public Rect framingRect;
    public final Paint maskPaint = new Paint();
    public final Paint borderPaint = new Paint();

    public ViewFinderView(Context context) {
        super(context);
        maskPaint.setColor(0x60000000);
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6f);
    }

    @Override
    public void setSquareViewFinder(boolean square) {
        squareViewFinder = square;
        updateFramingRect(getWidth(), getHeight());
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateFramingRect(width, height);
    }

    /** Centres a frame of 5/8 of the shorter side (square) or of each side (rectangle). */
    public void updateFramingRect(int width, int height) {
        if (width <= 0 || height <= 0) {
            framingRect = null;
            return;
        }
        int frameWidth = width * 5 / 8;
        int frameHeight = height * 5 / 8;
        if (squareViewFinder) {
            frameWidth = Math.min(frameWidth, frameHeight);
            frameHeight = frameWidth;
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        framingRect = new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);
        canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }
}

// Stand-in for the CarouselView library (com.jama.carouselview), which is not served here.
package com.jama.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one page at a time; a horizontal swipe moves to the next or previous page. Each page is
 * inflated from the page layout (setResource, or the "resource" attribute in the layout file) and
 * handed to the CarouselViewListener to fill.
 */
public class CarouselView extends FrameLayout {

    public static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public int resource;
    public int size;
    public int currentItem;
    public CarouselViewListener listener;
    public final GestureDetector gestureDetector;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            resource = attrs.getAttributeResourceValue(RES_AUTO, "resource", 0);
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityX < 0) {
                    setCurrentItem(currentItem + 1);
                } else {
                    setCurrentItem(currentItem - 1);
                }
                return true;
            }
        });
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    /** Draws the current page. Call after the size, listener and page layout are set. */
    public void show() {
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to a page; positions past either end wrap around. */
    public void setCurrentItem(int position) {
        if (size <= 0 || listener == null || resource == 0) return;
        currentItem = ((position % size) + size) % size;
        removeAllViews();
        View page = LayoutInflater.from(getContext()).inflate(resource, this, false);
        addView(page);
        listener.onBindView(page, currentItem);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}

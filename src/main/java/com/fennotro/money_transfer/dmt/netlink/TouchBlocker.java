package com.fennotro.money_transfer.dmt.netlink;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch on the view it is attached to
public final class TouchBlocker implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true marks the touch as handled, so the view's own touch handling never runs.
        return true;
    }
}

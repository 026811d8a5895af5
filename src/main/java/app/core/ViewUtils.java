package app.core;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The press effect of the app's buttons and tappable rows: a view shrinks a little while it is
 * pressed. Clicks still reach the view's own listeners.
 */
public final class ViewUtils {
    @SuppressLint("ClickableViewAccessibility")
    public static void applyClickEffect(View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(50).start();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(50).start();
                }
                return false;
            });
        }
    }
}

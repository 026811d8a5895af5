/*
 * Resets a view's vertical scale to 1 when an animation ends, including after cancellation, so it
 * returns to normal height.
 */
package app.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ScaleYResetListener extends AnimatorListenerAdapter {
    public final View view;

    public ScaleYResetListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.view.setScaleY(1.0f);
    }
}

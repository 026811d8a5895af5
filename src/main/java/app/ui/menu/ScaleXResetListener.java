/*
 * Resets a view's horizontal scale to 1 when an animation ends, including after cancellation, so
 * it returns to normal width.
 */
package app.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ScaleXResetListener extends AnimatorListenerAdapter {
    public final View view;

    public ScaleXResetListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.view.setScaleX(1.0f);
    }
}

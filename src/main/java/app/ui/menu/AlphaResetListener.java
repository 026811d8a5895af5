/*
 * Restores a view to full opacity when an animation ends, including after it is cancelled.
 */
package app.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AlphaResetListener extends AnimatorListenerAdapter {
    public final View view;

    public AlphaResetListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.view.setAlpha(1.0f);
    }
}

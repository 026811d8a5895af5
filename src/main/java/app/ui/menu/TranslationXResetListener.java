/*
 * Moves a view back to zero horizontal offset when an animation ends, including after
 * cancellation, undoing any slide.
 */
package app.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class TranslationXResetListener extends AnimatorListenerAdapter {
    public final View view;

    public TranslationXResetListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.view.setTranslationX(0.0f);
    }
}

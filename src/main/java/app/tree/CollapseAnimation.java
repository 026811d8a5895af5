/*
 * Animation that shrinks a view's layout height linearly from startHeight to zero, requesting a
 * layout each frame, and hides the view with GONE on the final frame. willChangeBounds returns
 * true because the size changes.
 */
package app.tree;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimation extends Animation {
    public final View view;
    public final int startHeight;

    public CollapseAnimation(View view, int startHeight)
    {
        this.view = view;
        this.startHeight = startHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t)
    {
        if (interpolatedTime == 1)
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            // With startHeight 200 and interpolatedTime 0.25, the height becomes 200 - 50 = 150;
            // the int cast drops fractions.
            view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}

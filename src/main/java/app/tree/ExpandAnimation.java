/*
 * Animation that grows a view's layout height linearly from zero toward targetHeight, requesting a
 * layout each frame. willChangeBounds returns true because the size changes.
 */
package app.tree;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public ExpandAnimation(View view, int targetHeight)
    {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t)
    {
        int newHeight;
        // The last frame switches to WRAP_CONTENT so the view sizes itself to its content; before
        // that, targetHeight 200 at time 0.5 gives 100.
        if (interpolatedTime == 1) newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        else newHeight = (int) (targetHeight * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}

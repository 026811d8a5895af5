// Stand-in for SpaceNavigationView (com.luseen.spacenavigation), which is not served here.
package com.luseen.spacenavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bottom navigation bar with a centre button. It keeps which item is selected and can store
 * that in the activity's saved state.
 */
public class SpaceNavigationView extends LinearLayout {

    public int currentSelectedItem = 0;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getCurrentItem() {
        return currentSelectedItem;
    }

    /** Saves the selected item and the bar's visibility offset into outState. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentItem", currentSelectedItem);
        outState.putFloat("visibilty", getTranslationY());
    }
}

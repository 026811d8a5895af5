/*
 * Checks the onboarding screen that MainActivity starts on a first launch: a pager of three slides
 * with next and skip buttons. firstStart builds MainActivity and opens whatever it started as a
 * StartActivity, so each test begins on slide 0. The tests then walk the pager with next, or skip
 * straight away, and read the intent the screen starts to confirm it leads to LoginActivity.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fennotro.shreerecharge.R;

/** The three onboarding slides, which the app's first start opens. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends BackendTestBase {

    /** The first start of the app: its onboarding screen. */
    private static StartActivity firstStart() {
        // Only the intent it starts matters; the built MainActivity itself is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        return AllServicesTest.open(StartActivity.class, nextStarted());
    }

    @Test
    public void nextThroughTheSlidesThenDoneOpensLogin() {
        StartActivity start = firstStart();
        assertEquals(3, start.slidePager.getAdapter().getCount());
        // The flag defaults to true here, so false proves the first start wrote it, not merely
        // that it was absent.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("app_open_pref", Context.MODE_PRIVATE).getBoolean("is_first_app_open", true));

        // Two clicks move from slide 0 to slide 2, the last of the three, which is the index
        // asserted below.
        start.nextButton.performClick();
        start.nextButton.performClick();
        assertEquals(2, start.slidePager.getCurrentItem());
        // On the last slide, the next button must read Done and the skip button must be gone.
        assertEquals(start.getString(R.string.done), start.nextButton.getText().toString());
        assertEquals(View.GONE, start.skipButton.getVisibility());

        // This third click is on Done; it must start LoginActivity and finish the onboarding
        // screen.
        start.nextButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void skipOpensLogin() {
        StartActivity start = firstStart();
        // Skip is clicked on slide 0, with no slides viewed first.
        start.skipButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}

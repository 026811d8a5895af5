/*
 * Runs the app from MainActivity against the test backend and walks it screen by screen, printing
 * each screen's visible text. The start method loops: it prints the current activity, acts on it
 * by type (choose English, skip onboarding, or fill in and submit the login), then takes the next
 * started intent and builds that activity through launch. The walk ends after seven steps, when
 * launch returns null, or on a screen it has no step for. print waits before reading so the
 * screen's backend answers can arrive, and collect walks the view tree in preorder, gathering each
 * visible text or hint.
 */
package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.Backend;

/**
 * The start command (README): the backend stand-in on 127.0.0.1 and the app from MainActivity
 * under Robolectric, printing the visible text of each screen it moves to. On the login screen it
 * logs in as the seed's first retailer. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends BackendTestBase {

    @Test
    public void start() {
        // Fine location is granted before any screen starts, ahead of the location callback
        // handled on the login screen below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A first start: no language chosen yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("language_pref", Activity.MODE_PRIVATE).edit().clear().commit();
        // MainActivity is kept in its own variable because the language result must be handed back
        // to it later.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity screen = main;
        // The seven-step cap bounds the walk even if screens keep starting one another; a null
        // screen from launch ends it too.
        for (int step = 0; step < 7 && screen != null; step++) {
            print(screen);
            if (screen instanceof ChooseLanguage) {
                ChooseLanguage choose = (ChooseLanguage) screen;
                choose.englishRadio.setChecked(true);
                System.out.println("> choosing English");
                choose.findViewById(com.fennotro.shreerecharge.R.id.btnSave).performClick();
                // Activities built separately under Robolectric do not pass results to each other,
                // so the language screen's result intent is handed to MainActivity by hand.
                main.onActivityResult(1, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
            } else if (screen instanceof StartActivity) {
                ((StartActivity) screen).skipButton.performClick();
            } else if (screen instanceof LoginActivity) {
                LoginActivity login = (LoginActivity) screen;
                deliverFix(login.locationCallback);
                // The seed's first retailer supplies the mobile number and password typed into the
                // login form.
                Backend.Retailer retailer = backend.retailers.get(0);
                login.loginIdInput.setText(retailer.mobile);
                login.passwordInput.setText(retailer.password);
                login.termsCheckBox.setChecked(true);
                System.out.println("> logging in as " + retailer.mobile);
                login.loginButton.performClick();
            } else if (!(screen instanceof MainActivity)) {
                // Any screen other than the four handled types ends the walk; MainActivity needs
                // no action and just has its started intent followed.
                break;
            }
            // nextStarted takes the intent that the step above made the current screen start.
            Intent next = nextStarted();
            screen = launch(next);
        }
    }

    private static Activity launch(Intent intent) {
        try {
            // The activity class comes from the intent's component; asSubclass throws if that
            // class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (Exception e) {
            // Any failure, in the lookup or in setup, is printed and turned into null, which stops
            // the walk instead of failing the run.
            System.out.println("== " + intent.getComponent().getClassName() + " could not open: " + e);
            return null;
        }
    }

    private static void print(Activity activity) {
        // The screen's own requests to the backend are answered first.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        System.out.println("== " + activity.getClass().getSimpleName());
        StringBuilder text = new StringBuilder();
        // Starts from the window's decor view, so everything in the window is read, not only the
        // content layout.
        collect(activity.getWindow().getDecorView(), text);
        System.out.print(text);
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when the view or any of its ancestors is hidden, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over a hint; an empty field shows its hint in brackets, and a view with
            // neither adds nothing.
            if (t != null && t.length() > 0) {
                out.append("  ").append(t).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("  [").append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the printed lines follow the order of the
            // layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppUtils;

/** The language is chosen at the first start, kept, and the app's strings follow it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends BackendTestBase {

    @Test
    public void firstStartAsksForTheLanguageAndTheScreensFollowIt() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("language_pref", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChooseLanguage choose = AllServicesTest.open(ChooseLanguage.class, nextStarted());
        choose.hindiRadio.setChecked(true);
        choose.findViewById(com.fennotro.shreerecharge.R.id.btnSave).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("hi", AppUtils.getLanguage(app));

        // Back on the launch screen the start goes on: first open, so onboarding, then login.
        MobileRechargeTest.returnResult(main, choose, 1);
        StartActivity start = AllServicesTest.open(StartActivity.class, nextStarted());
        start.skipButton.performClick();

        // The login screen is in Hindi, with its Hindi terms phrase as the link.
        LoginActivity login = AllServicesTest.open(LoginActivity.class, nextStarted());
        CharSequence terms = login.termsCheckBox.getText();
        assertEquals("मैं नियम और शर्तों से सहमत हूँ", terms.toString());
        ClickableSpan[] links = ((Spanned) terms).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("नियम और शर्तों", terms.subSequence(((Spanned) terms).getSpanStart(links[0]), ((Spanned) terms).getSpanEnd(links[0])).toString());

        // A later start asks no more and keeps the language.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity again = AllServicesTest.open(LoginActivity.class, nextStarted());
        assertEquals("मैं नियम और शर्तों से सहमत हूँ", again.termsCheckBox.getText().toString());
    }
}

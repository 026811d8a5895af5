package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppUtils;

/** J10: the language is chosen at the first start, kept, and the app's strings follow it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends BackendTestBase {

    @Test
    public void firstStartAsksForTheLanguageAndTheScreensFollowIt() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("language_pref", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = nextStarted();
        assertEquals(ChooseLanguage.class.getName(), ask.getComponent().getClassName());

        ChooseLanguage choose = Robolectric.buildActivity(ChooseLanguage.class, ask).setup().get();
        choose.hindiRadio.setChecked(true);
        choose.findViewById(com.fennotro.shreerecharge.R.id.btnSave).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("hi", AppUtils.getLanguage(app));

        // Back on the launch screen the start goes on: first open, so onboarding.
        main.onActivityResult(1, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The login screen is in Hindi, with its Hindi terms phrase as the link.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CharSequence terms = login.termsCheckBox.getText();
        assertEquals("मैं नियम और शर्तों से सहमत हूँ", terms.toString());
        ClickableSpan[] links = ((Spanned) terms).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("नियम और शर्तों", terms.subSequence(((Spanned) terms).getSpanStart(links[0]), ((Spanned) terms).getSpanEnd(links[0])).toString());

        // A later start asks no more and keeps Marathi once chosen.
        choose = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
        choose.marathiRadio.setChecked(true);
        choose.findViewById(com.fennotro.shreerecharge.R.id.btnSave).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("मी अटी व शर्तींशी सहमत आहे", Robolectric.buildActivity(LoginActivity.class).setup().get().termsCheckBox.getText().toString());
    }
}

/*
 * Checks the app's web screens under Robolectric. The screen opened from settings shows the page's
 * title in its action bar and loads its address. Its web view client keeps the app's own site in
 * the screen and hands any other site to an ACTION_VIEW intent. The screen without a toolbar is
 * started straight from a "Url" extra and keeps its web view hidden until the page finishes. load
 * fetches a page over HTTP so its content can be checked too, and any status but 200, any non-HTML
 * type or any I/O error fails the test.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.core.AppConstants;
import com.fennotro.shreerecharge.R;

/** The web pages, with their title and address. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends BackendTestBase {

    /**
     * Goes through the home screen's settings entry with this title, so the page opens with the
     * intent the app itself builds.
     */
    private WebViewActivity openFromSettings(int title) {
        HomeActivity home = SupportReferRewardsTest.home();
        Intent intent = SupportReferRewardsTest.openFromSettings(home, title);
        return SupportReferRewardsTest.open(WebViewActivity.class, intent);
    }

    /** The page at the address, as the web view would load it. */
    static String load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, connection.getResponseCode());
            assertTrue(connection.getContentType().startsWith("text/html"));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError, so a network failure fails the test
            // without a throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void termsOpenWithTheirTitleAndAddressAndOtherSitesOpenOutside() {
        WebViewActivity page = openFromSettings(R.string.terms_and_conditions);
        assertEquals(page.getString(R.string.terms_and_conditions), page.getSupportActionBar().getTitle().toString());
        assertEquals(AppConstants.TERMS_URL, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(load(AppConstants.TERMS_URL).contains("<h1>Terms and Conditions</h1>"));

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // A page of the app's own site stays in the screen.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, AppConstants.PRIVACY_POLICY_URL));
        // No activity was started, so returning false here kept the privacy page inside the web
        // view.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Another site goes to the browser.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.example.org/help"));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/help", outside.getDataString());
    }

    @Test
    public void pageWithoutToolbarLoadsItsAddressAndShowsOnceLoaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivityNoToolbar.class);
        intent.putExtra("Url", AppConstants.TERMS_URL);
        WebViewActivityNoToolbar page = Robolectric.buildActivity(WebViewActivityNoToolbar.class, intent).setup().get();
        assertEquals(AppConstants.TERMS_URL, shadowOf(page.webView).getLastLoadedUrl());
        assertNull(page.getSupportActionBar());
        // The web view starts hidden, stays hidden through onPageStarted and turns visible only in
        // onPageFinished.
        assertEquals(View.GONE, page.webView.getVisibility());

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.onPageStarted(page.webView, AppConstants.TERMS_URL, null);
        assertEquals(View.GONE, page.webView.getVisibility());
        client.onPageFinished(page.webView, AppConstants.TERMS_URL);
        assertEquals(View.VISIBLE, page.webView.getVisibility());
        // On finishing, the screen loads a javascript: URL into the web view, so the last loaded
        // address is no longer TERMS_URL.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("javascript:"));
    }
}

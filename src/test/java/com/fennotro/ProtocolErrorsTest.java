/*
 * Tests of what ApiCall does when the backend's reply is not a usable answer. Each test sends one
 * request from a plain StartActivity to the local backend, records what the callback received, and
 * then checks the toast or dialog the app showed. The request has no parameters. In each record
 * "true:" means the error flag was true and the result was empty. call() returns once a record
 * exists, so the shared list has to be cleared before a second call in the same test.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.ApiCall;
import app.core.ApiUrls;
import backend.Backend;
import com.fennotro.shreerecharge.R;

/** What ApiCall does with replies that are not an answer: the protocol's error paths. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolErrorsTest extends BackendTestBase {
    /**
     * Each callback appends one entry of the form error + ":" + result.
     */
    private final List<String> results = new ArrayList<>();

    private Activity call(String endpoint) {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The request carries an empty parameter map.
        new ApiCall(activity, activity, endpoint, new HashMap<>(), (result, error) -> results.add(error + ":" + result), false).send();
        waitFor(() -> !results.isEmpty());
        return activity;
    }

    @Test
    public void badRequestAndServerErrorShowTheirMessages() {
        Activity activity = call(ApiUrls.PUBLIC_TOKEN_ENDPOINT);
        assertEquals(activity.getString(R.string.invalid_request), ShadowToast.getTextOfLatestToast());
        assertEquals("true:", results.get(0));

        // Without this clear, the next call() would return at once, because the list already holds
        // the first reply.
        results.clear();
        // The public_token handler now throws while handling the request, so the backend fails on
        // the server side instead of answering.
        backend.handlers.put("public_token", request -> {
            throw new IllegalStateException("broken");
        });
        call(ApiUrls.PUBLIC_TOKEN_ENDPOINT);
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("true:", results.get(0));
    }

    @Test
    public void replyThatCannotBeDecryptedShowsTheErrorDialog() throws Exception {
        // The running backend is replaced by one built from a copy of the seed in which that text
        // differs. Its reply to the login is then one the app cannot decrypt.
        backend.stop();
        String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        Path otherKey = Files.createTempFile("seed", ".json");
        Files.write(otherKey, seed.replace("Key2020", "Key2021").getBytes(StandardCharsets.UTF_8));
        backend = new Backend(otherKey.toString());
        backend.start();

        Activity activity = call(ApiUrls.PASSWORD_LOGIN);
        assertEquals("true:", results.get(0));
        // ApiCall reports the error and leaves an alert open with an OK button.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(LaunchRoutingTest.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ok)) != null);
    }
}

/*
 * A singleton that holds one Volley RequestQueue for the app, also reused to hold other payloads
 * tagged by kind. The kinds are a map filled through put, an id token serialized to JSON, and a
 * URL. kind chooses how toString reads the payload. Each method casts payload to the type it
 * expects, so calling one on an instance of a different kind throws ClassCastException.
 */
package app.core;

import android.content.Context;


import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.internal.Preconditions;

public final class SessionHelper {
    public Object payload;
    public final int kind;

    /**
     * Set by the Context constructor, read by getRequestQueue, and shared by all instances.
     */
    public static Context appContext;

    /**
     * Built once by getInstance. The method is synchronized, so concurrent first calls create only
     * one instance.
     */
    public static SessionHelper instance;

    public SessionHelper(int unused) {
        // kind 9 is the map form used by put. Capacity is (int) (8 / 0.75 + 1) = 11, so 8 entries
        // stay under the 0.75 load factor.
        this.kind = 9;
        // Sized to hold 8 entries without rehashing.
        this.payload = new LinkedHashMap<>((int) (8 / 0.75F + 1.0F));
    }

    public static synchronized SessionHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new SessionHelper(context);
        }
        return instance;
    }

    public final RequestQueue getRequestQueue() {
        // The queue is created lazily from the application context, so it is not tied to the
        // lifetime of the context passed in.
        if (((RequestQueue) this.payload) == null) {
            this.payload = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return (RequestQueue) this.payload;
    }

    public SessionHelper(Context context) {
        this.kind = 0;
        // appContext must be set before getRequestQueue runs, because that method reads it.
        appContext = context;
        // payload is still null at this point, so getRequestQueue builds the queue and this
        // assignment stores it again.
        this.payload = getRequestQueue();
    }

    public SessionHelper(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    public SessionHelper(Object payload, Object object, int kind) {
        this.kind = kind;
        this.payload = object;
    }

    public final SessionHelper put(final Object key, final Object value) {
        ((Map<Object, Object>) this.payload).put(key, value);
        return this;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            // Kind 10 holds a URL and prints it; every other kind falls back to Object.toString.
            case 10: {
                return ((URL) this.payload).toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    public SessionHelper(final String idToken) {
        // kind 6 holds the string that idTokenJson serializes as {"idToken": ...}.
        this.kind = 6;
        // A null or empty token is rejected with an exception before anything is stored.
        Preconditions.checkNotEmpty(idToken);
        this.payload = idToken;
    }

    public final String idTokenJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // For example, the token abc gives {"idToken":"abc"}.
        jsonObject.put("idToken", (String) this.payload);
        return jsonObject.toString();
    }

    public final URLConnection openConnection() throws IOException {
        // This expects the kind 10 form, whose payload is a URL.
        return ((URL)this.payload).openConnection();
    }
}

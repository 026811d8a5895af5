package app.core;

import android.content.Context;
import android.os.Parcel;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.db_2;
import com.google.android.gms.internal.firebase_auth_api.ec_2;
import com.google.android.gms.internal.firebase_auth_api.l1_2;
import com.google.android.gms.internal.firebase_auth_api.nb_2;
import com.google.android.gms.internal.firebase_auth_api.qd_2;
import com.google.android.gms.measurement.internal.m4_2;
import com.google.firebase.FirebaseNetworkException;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * payload's real type depends on the constructor used and on kind. Each method casts it, so
 * calling one that doesn't match throws ClassCastException.
 */
public final class SessionHelper implements m6.n_2, l1_2, ec_2, nb_2, OnFailureListener {
    public Object payload;
    public final int kind;

    public static Context appContext;

    public static SessionHelper instance;

    public SessionHelper(int unused) {
        // kind 9 is the map form used by put2. Capacity is (int) (8 / 0.75 + 1) = 11, so 8 entries
        // stay under the 0.75 load factor.
        this.kind = 9;
        // Sized to hold 8 entries without rehashing.
        this.payload = new LinkedHashMap<>((int) (8 / 0.75F + 1.0F));
    }

    /**
     * Lazily creates one shared instance. Being synchronized ensures concurrent first calls build
     * only one, and only the first caller's context is kept.
     */
    public static synchronized SessionHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new SessionHelper(context);
        }
        return instance;
    }

    public final RequestQueue getOrCreateConfig() {
        // Built lazily from the application context rather than from the context passed in.
        if (((RequestQueue) this.payload) == null) {
            this.payload = Volley.a(appContext.getApplicationContext());
        }
        return (RequestQueue) this.payload;
    }

    public SessionHelper(Context context) {
        this.kind = 0;
        // appContext must be set before getOrCreateConfig runs, because that method reads it.
        appContext = context;
        this.payload = getOrCreateConfig();
    }

    public SessionHelper(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void b(Object clientObject, final Object taskObject) {
        try {
            o6.t_2 parcelable = (o6.t_2) this.payload;
            o6.b_2 client = (q6.d_2) clientObject;
            o7.h taskSource = (o7.h) taskObject;
            b7.a_2 service = (q6.a_2) client.v();
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.b);
            int unusedFlag = b7.b_2.a;
            // A 0 or 1 presence flag precedes the parcelable, so null is sent as just the flag.
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, 0);
            }
            // The parcel is recycled even if transact throws. The task completes with null only
            // after transact returns.
            try {
                service.a.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            taskSource.b(null);
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * The generic cast lets checked throwables escape unwrapped. The RuntimeException return type
     * only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public SessionHelper(Object payload, Object object, int kind) {
        this.kind = kind;
        this.payload = object;
    }

    @Override
    public final void a(final Object o) {
        ((db_2) this.payload).a(((qd_2) o).c);
    }

    @Override
    public final void d(final String s) {
        final Status status = p9.j_2.a(s);
        ((db_2) this.payload).c((Status) status);
    }

    @Override
    public final void e(final Exception ex) {
        // Only network failures trigger a rescheduled refresh; other exceptions are ignored.
        if (!(ex instanceof FirebaseNetworkException)) {
            return;
        }
        final r6.a_2 logger = p9.k_2.f;
        logger.e("Failure to refresh token; scheduling refresh after failure");
        final p9.k_2 refresher = (p9.k_2) ((m6.j0_2) this.payload).f;
        int seconds = (int) refresher.b;
        long delay;
        // Backoff doubles 30→60→120→240→480→960, stays at 960, and resets any other value to 30
        // seconds.
        if (seconds != 30 && seconds != 60 && seconds != 120 && seconds != 240 && seconds != 480) {
            if (seconds != 960) {
                delay = 30L;
            } else {
                delay = 960L;
            }
        } else {
            delay = refresher.b + refresher.b;
        }
        refresher.b = delay;
        // Next refresh time in epoch milliseconds, e.g. a 60 s delay adds 60,000 ms to the current
        // time.
        refresher.a = System.currentTimeMillis() + refresher.b * 1000L;
        logger.e("Scheduling refresh for " + refresher.a);
        refresher.d.postDelayed(refresher.e, refresher.b * 1000L);
    }

    public final SessionHelper put2(final Object o, final Object o2) {
        ((Map<Object, Object>) this.payload).put(o, o2);
        return this;
    }

    public final boolean isDebugLoggable() {
        return ((m4_2) this.payload).i() && Log.isLoggable(((m4_2) this.payload).e().x(), 3);
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 10: {
                // Only kind 10 prints the URL; every other kind uses Object's default.
                return ((URL) this.payload).toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    public SessionHelper(final String s) {
        // kind 6 holds the string that zza serializes as {"idToken": ...}.
        this.kind = 6;
        o6.q_2.f(s);
        this.payload = s;
    }

    @Override
    public final String zza() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("idToken", (String) this.payload);
        return jsonObject.toString();
    }

    public final URLConnection openConnection2() throws IOException {
        return ((URL)this.payload).openConnection();
    }
}

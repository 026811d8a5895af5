/*
 * Routes callbacks for several subsystems through one class, casting the stored target to whatever
 * the called interface needs. Its main path sends stored payment events: DeferredTask kind 0 loads
 * them, onResult turns each one into a logging request, and the EventCallbackHandler attached to
 * each request deletes the stored rows once sending succeeds. It also moves the analytics bridge
 * from its buffering registry to a live one, matches in-app trigger events, handles permission and
 * sync results, and records dropped log rows.
 */
package app.payment.events;

import analytics.AnalyticsBridge;
import analytics.ConnectorListener;

import android.database.Cursor;
import android.util.Log;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.firebase.inappmessaging.CommonTypesProto$TriggeringCondition;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;
import com.fennotro.HomeActivity;

import connectorlog.ConnectorEventLogger;

import dispatch.RequestRunner;

import eventlog.TimedEventLogger;

import functions.Filter;

import http.LoggingClient;

import hub.DirectListenerRegistry;

import inject.Deferred;
import inject.Provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import listeners.Listener;

import logging.Logging;

import logmodel.LogBatch;
import logmodel.LogEvent;

import measurement.Connector;

import net.NetworkClient;
import net.RequestTask;

import org.json.JSONObject;

import reporting.Logger2;
import reporting.ResultCallback;

import runtime.LogStore;

import sdk.SdkContextHolder;

import session.SessionCache;

import storage.PaymentEvent;
import storage.StoredLogEvent;



import topics.IntentDispatcher;
import topics.TopicSyncer;
import app.core.AppUtils;
import app.util.DeviceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class MultiCallbackHandler implements ResultCallback, LogStore.CursorFunction, Deferred.Handler, Filter, OnSuccessListener, OnCompleteListener, androidx.activity.result.b_2 {
    public final int kind;
	public final Object target;

	public MultiCallbackHandler(Object obj, int kind) {
		this.kind = kind;
		this.target = obj;
	}

	@Override
	public final void onResult(Object obj) {
		PaymentReporter reporter = (PaymentReporter) this.target;
		List list = (List) obj;
		// An empty list sends nothing; each event is sent as its own request with its own
		// callback.
		if (list.size() > 0) {
			for (PaymentEvent event : (List<PaymentEvent>) list) {
				EventCallbackHandler callback = new EventCallbackHandler(reporter, event);
				SessionCache cache = reporter.cache;
				SdkContextHolder context = reporter.context;
				LogBatch batch = new LogBatch(event.endpoint, event.orderToken, event.appId, event.platform, event.environment, event.sdkVersion, event.deviceInfo, event.sessionId, event.createdAt);
				ArrayList<LogEvent> logEvents = new ArrayList<>();
				for (StoredLogEvent stored : event.events) {
					LogEvent logEvent = new LogEvent(stored.name, cache, context);
					logEvent.type = stored.type;
					logEvent.level = stored.level;
					logEvent.timestamp = stored.timestamp;
					String propertiesJson = stored.propertiesJson;
					HashMap<String, String> properties = new HashMap<>();
					// Each property is read back as a string. If the stored JSON fails to parse,
					// the error is logged and the event is still sent with whatever properties
					// were read before the failure, often none.
					try {
						JSONObject json = new JSONObject(propertiesJson);
						Iterator<String> keys = json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							properties.put(key, json.getString(key));
						}
					} catch (Exception e) {
						Logger2.getInstance().error("CFEvent", e.getMessage());
					}
					logEvent.properties = properties;
					logEvents.add(logEvent);
				}
				batch.events = logEvents;
				batch.metadata = event.metadata;
				SdkLoggingRequest request = new SdkLoggingRequest(batch);
				ExecutorService executor = reporter.dbHelper.executor;
				RequestRunner runner = new RequestRunner(request, executor, callback);
				String orderToken = event.orderToken;
				String appId = event.appId;
				HashMap headers = new HashMap<>();
				headers.put("orderToken", orderToken);
				headers.put("appID", appId);
				NetworkClient client = (LoggingClient) runner.client;
				SdkLoggingRequest payload = (SdkLoggingRequest) runner.payload;
				// The runner, which holds this event's callback, is set as the client's listener
				// before the request is queued.
				client.listener = runner;
				String endpoint = payload.request.endpoint;
				try {
					client.executor.execute(new RequestTask(client, endpoint, headers, payload, 0));
				} catch (Exception e) {
					Logger2.getInstance().error("NetworkRequest", "Failed to execute network request for : CFLoggingRequest");
				}
			}
		}
	}

	@Override
	public final void onAnalyticsAvailable(Provider provider) {
		AnalyticsBridge bridge = (AnalyticsBridge) this.target;
		DeviceUtils logger = DeviceUtils.A;
		logger.z("AnalyticsConnector now available.");
		Connector connector = (Connector) provider.get();
		ConnectorEventLogger connectorLogger = new ConnectorEventLogger(connector);
		ConnectorListener listener = new ConnectorListener();
		// Registration is tried under the "clx" origin first and then under "crash". If both
		// return null, only an error is logged and the bridge keeps its buffering registry.
		Connector.Handle handle = connector.register("clx", listener);
		if (handle == null) {
			if (Log.isLoggable("FirebaseCrashlytics", 3)) {
				Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null);
			}
			handle = connector.register("crash", listener);
			if (handle != null) {
				Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
			}
		}

		if (handle != null) {
			logger.z("Registered Firebase Analytics listener.");
			DirectListenerRegistry registry = new DirectListenerRegistry();
			TimeUnit timeUnit = TimeUnit.MILLISECONDS;
			TimedEventLogger eventLogger = new TimedEventLogger(connectorLogger);
			// This uses the same lock as CallbackWrapper.addListener: the listeners buffered so
			// far are replayed into the new registry and then the bridge switches to it. A
			// listener added at the same moment is therefore either buffered and replayed or added
			// directly to the new registry.
			synchronized(bridge) {
				for (Listener pending : (ArrayList<Listener>) bridge.pendingListeners) {
					registry.addListener(pending);
				}

				listener.listenerRegistry = registry;
				listener.eventLogger = eventLogger;
				bridge.listenerRegistry = registry;
				bridge.eventLogger = eventLogger;
			}
		} else {
			logger.e0("Could not register Firebase Analytics listener; a listener is already registered.", null);
		}
	}

	@Override
	public final void onEvent(Task task) {
		((IntentDispatcher.PendingCall) this.target).finish();
	}

	@Override
	public final boolean test(Object obj) {
		String eventName = (String) this.target;
		CampaignProto$ThickContent content = (CampaignProto$ThickContent) obj;
		boolean isForeground = eventName.equals("ON_FOREGROUND");
		boolean matches = true;
		// When the event is ON_FOREGROUND and the content's J() returns true, it matches without
		// looking at triggers. Otherwise it matches if any condition's H() text or G().H() equals
		// the event name, and returns false when none does or the list is empty.
		if (!isForeground || !content.J()) {
			for (CommonTypesProto$TriggeringCondition condition : content.M()) {
				if (!condition.H().toString().equals(eventName) && !condition.G().H().equals(eventName)) {
					continue;
				}
				Logging.debug(String.format("The event %s is contained in the list of triggers", eventName));
				return matches;
			}
			matches = false;
		}
		return matches;
	}

	@Override
	public final void onSuccess(Object obj) {
		switch(this.kind) {
		case 4: {
			FirebaseMessaging messaging = (FirebaseMessaging) this.target;
			TopicSyncer syncer = (TopicSyncer) obj;
			// Sync starts only when the messaging check passes; otherwise the syncer is ignored.
			if (messaging.g.b()) {
				syncer.startSync();
			}
			return;
		}
		default:
			RemoteConfigManager.a((RemoteConfigManager) this.target, (Boolean) obj);
			return;
		}
	}

	@Override
	public final void a(Object obj) {
		HomeActivity activity = (HomeActivity) this.target;
		Boolean granted = (Boolean) obj;
		// Only a denial shows a message; obj must be a non-null Boolean because it is unboxed.
		if (!granted) {
			AppUtils.show(activity, "Permission Denied! You will not be able to view notifications.");
		}
	}

	@Override
	public final Object apply(Object obj) {
		LogStore store = (LogStore) this.target;
		Cursor cursor = (Cursor) obj;
		// Each cursor row gives a code from column 0 and a name from column 1, recorded as dropped
		// for being too old; the result is always null.
		while (cursor.moveToNext()) {
			int code = cursor.getInt(0);
			String name = cursor.getString(1);
			store.recordDropped(code, LogEventDropped.Reason.MESSAGE_TOO_OLD, name);
		}
		return null;
	}
}

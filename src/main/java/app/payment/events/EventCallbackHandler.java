/*
 * Holds a source and a data object and implements six callback interfaces, each method casting the
 * pair to the types it needs. It deletes delivered payment events from the local database, loads
 * an upload batch, shows an in-app message if none is active, prunes stored impressions, reports
 * click events and filters limit counters.
 */
package app.payment.events;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import campaigns.ByteSink;
import campaigns.EventReporter;
import campaigns.ImpressionCacheUpdate;
import campaigns.ImpressionStorage;
import campaigns.LimitCounter;
import campaigns.LimitTracker;

import com.google.firebase.inappmessaging.EventType;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.protobuf.GeneratedMessageLite;

import display.MessageDisplay;

import displaylog.DisplayLog;

import functions.Filter;
import functions.Mapper;

import impressionproto.Impression;
import impressionproto.ImpressionList;

import java.util.HashSet;
import java.util.Objects;

import logging.Logging;

import model.CampaignMessage;
import model.TimeSource;

import reporting.Logger2;
import reporting.ResultCallback;

import storage.PaymentEvent;

import sync.Guard;


import transport.Destination;

import upload.Uploader;
import app.util.InputUtils;
import com.google.android.gms.tasks.OnSuccessListener;

public final class EventCallbackHandler implements ResultCallback, Guard.Section, FirebaseInAppMessagingDisplay, Mapper, OnSuccessListener, Filter {
	public final Object source;
    public final Object data;

	public EventCallbackHandler(Object obj, Object obj2) {
		this.source = obj;
        this.data = obj2;
	}

    @Override
    public final void onResult(Object obj) {
        PaymentReporter reporter = (PaymentReporter) this.source;
        PaymentEvent event = (PaymentEvent) this.data;
        Boolean sent = (Boolean) obj;
        // obj must be a non-null Boolean, since the if unboxes it. On success the rows keyed by
        // the event's orderToken are removed from all three event tables; on failure they stay
        // stored and only a warning is logged.
        if (sent) {
            // The wrapper built in the PaymentReporter constructor targets that reporter's
            // EventDispatcher, and this cast relies on it.
            EventDispatcher dispatcher = (EventDispatcher) reporter.callbackWrapper.target;
            SQLiteDatabase writableDatabase = dispatcher.database.getWritableDatabase();
            String[] whereArgs = {event.orderToken};
            writableDatabase.delete("PAYMENT_EVENT", "_id = ?", whereArgs);
            writableDatabase.delete("USER_EVENT", "_id = ?", whereArgs);
            writableDatabase.delete("USER_EXCEPTION", "_id = ?", whereArgs);
            dispatcher.database.close();
        } else {
            Logger2.getInstance().warn("CFAnalyticsService", "Sending Event Failed");
        }
    }

    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) this.source;
        Destination destination = (Destination) this.data;
        return uploader.eventStore.loadBatch(destination);
    }

    @Override
    public final void displayMessage(CampaignMessage message, FirebaseInAppMessagingDisplayCallbacks callbacks) {
        MessageDisplay messageDisplay = (MessageDisplay) this.source;
        Activity activity = (Activity) this.data;
        // Only one message is shown at a time; a trigger that arrives while one is active is
        // logged and dropped, not queued.
        if (messageDisplay.activeMessage == null) {
            // The config is checked before any field is set, so a missing config throws without
            // leaving a half-set active message.
            Objects.requireNonNull(messageDisplay.config);
            messageDisplay.activeMessage = message;
            messageDisplay.activeCallbacks = callbacks;
            messageDisplay.showActiveMessage(activity);
        } else {
            DisplayLog.info("Active FIAM exists. Skipping trigger");
        }
    }

    @Override
    public final Object apply(Object obj) {
        ImpressionStorage impressionStorage = (ImpressionStorage) this.source;
        HashSet removedIds = (HashSet) this.data;
        ImpressionList existing = (ImpressionList) obj;
        Logging.debug("Existing impressions: " + existing.toString());
        GeneratedMessageLite.a_2 builder = ImpressionList.newBuilder();
        // Keeps the impressions whose id is not in removedIds, in their original order. For ids a,
        // b and c with b removed, the new list holds a and c. An empty set leaves the list
        // unchanged.
        for (Impression impression : existing.getImpressions()) {
            if (!removedIds.contains(impression.getId())) {
                builder.s();
                ImpressionList.addImpression((ImpressionList) builder.d, impression);
            }
        }
        ImpressionList updated = (ImpressionList) builder.q();
        Logging.debug(InputUtils.newBuilder("New cleared impression list: ").append(updated.toString()).toString());
        // The cache update runs only once the write completes.
        return impressionStorage.storageClient.write(updated).onComplete(new ImpressionCacheUpdate(impressionStorage, updated));
    }

    @Override
    public final void onSuccess(Object obj) {
        EventReporter reporter = (EventReporter) this.source;
        CampaignMessage message = (CampaignMessage) this.data;
        String value = (String) obj;
        EventReporter.Sink sink = reporter.sink;
        // The click event is built with the success value and serialized to bytes before it is
        // sent.
        byte[] bytes = reporter.buildEvent(message, value, EventType.CLICK_EVENT_TYPE).h();
        ((ByteSink) sink).send(bytes);
    }

    @Override
    public final boolean test(Object obj) {
        LimitTracker tracker = (LimitTracker) this.source;
        TimeSource clock = (TimeSource) this.data;
        LimitCounter counter = (LimitCounter) obj;
        // Passes counters that are expired or whose start time is before now. For a start of 100
        // and a now of 200 it returns true even when the counter is not expired.
        return tracker.isExpired(counter, clock) || counter.getStartTime() < clock.now();
    }
}

/*
 * Adapts one stored target to three callback interfaces, casting it in each method, so every
 * instance must wrap the object that its interface use expects. It writes limit records, buffers
 * or forwards analytics listeners under the bridge's lock, and joins two config reads into one
 * task.
 */
package app.payment.events;

import analytics.AnalyticsBridge;

import campaigns.LimitCacheUpdate;
import campaigns.LimitTracker;
import campaigns.LimitsRecord;

import configdata.ConfigSnapshot;

import functions.Mapper;

import listeners.DeferredListenerRegistry;
import listeners.Listener;
import listeners.ListenerRegistry;

import remoteconfig.ConfigFetcher;

import runtime.ActivationContinuation;

import tasks.TaskFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class CallbackWrapper implements ListenerRegistry, Mapper, TaskFactory {
	public final Object target;

    public CallbackWrapper(Object obj) {
        this.target = obj;
    }

	@Override
	public final Object apply(Object obj) {
		LimitTracker tracker = (LimitTracker) this.target;
		LimitsRecord record = (LimitsRecord) obj;
		// The cache update is attached to the write, so it runs only after storage has finished.
		return tracker.storageClient.write(record).onComplete(new LimitCacheUpdate(tracker, record, 1));
	}

	@Override
	public final void addListener(Listener listener) {
		AnalyticsBridge bridge = (AnalyticsBridge) this.target;
		synchronized (bridge) {
			// Listeners added before the connector is ready are kept so they can be replayed later
			if (bridge.listenerRegistry instanceof DeferredListenerRegistry) {
				bridge.pendingListeners.add(listener);
			}
			bridge.listenerRegistry.addListener(listener);
		}
	}

	@Override
	public final Task buildTask(Object obj) {
		ConfigFetcher fetcher = (ConfigFetcher) this.target;
		Task<ConfigSnapshot> activeTask = fetcher.activeStore.get();
		Task<ConfigSnapshot> fetchedTask = fetcher.fetchedStore.get();
		// whenAll finishes once both reads finish, and continueWith runs even if one of them
		// failed, so the continuation must check each task it is given.
		return Tasks.whenAll(activeTask, fetchedTask).continueWith(fetcher.executor, new ActivationContinuation(fetcher, activeTask, fetchedTask));
	}
}

/*
 * Runs one of several deferred jobs chosen by kind, casting the shared target to match. Kind 0
 * loads stored payment events on the dispatcher's executor and hands them to a
 * MultiCallbackHandler to be sent. Kind 1 folds a block flag into a gate. Kind 2 conditionally
 * triggers messaging work. Any other kind builds and logs an app-start trace.
 */
package app.payment.events;

import campaigns.StateGate;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.util.Constants$TraceNames;
import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.firebase.perf.v1.h;
import com.google.firebase.perf.v1.i_2;

import java.util.ArrayList;

import storage.LoadEventsTask;

public final class DeferredTask implements Runnable {
    public final int kind;
	public final Object target;

	public DeferredTask(Object obj, int kind) {
		this.kind = kind;
		this.target = obj;
	}

	@Override
	public final void run() {
		switch(this.kind) {
		case 0: {
			PaymentReporter reporter = (PaymentReporter) this.target;
			EventDispatcher dispatcher = reporter.dbHelper;
			MultiCallbackHandler callback = new MultiCallbackHandler(reporter, 0);
			dispatcher.executor.execute(new LoadEventsTask(dispatcher, callback, 0));
			return;
		}
		case 1: {
			StateGate gate = (StateGate) this.target;
			// This step can only clear active, never set it: true with blocked true becomes false,
			// and false stays false.
			gate.active = gate.active && !gate.blocked;
			return;
		}
		case 2: {
			FirebaseMessaging messaging = (FirebaseMessaging) this.target;
			if (messaging.g.b()) {
				messaging.g();
			}
			return;
		}
		default: {
			AppStartTrace trace = (AppStartTrace) this.target;
			// The root entry and its three children for onCreate, onStart and onResume are each
			// built from a pair of the trace's fields. The root uses r to u and the children use r
			// to s, s to t and t to u, so the children cover the root's span in order.
			i_2.b_2 traceBuilder = i_2.Z();
			traceBuilder.y(Constants$TraceNames.APP_START_TRACE_NAME.toString());
			traceBuilder.w(trace.r.c);
			traceBuilder.x(trace.r.b(trace.u));
			ArrayList<i_2> subtraces = new ArrayList<>(3);
			i_2.b_2 onCreateBuilder = i_2.Z();
			onCreateBuilder.y(Constants$TraceNames.ON_CREATE_TRACE_NAME.toString());
			onCreateBuilder.w(trace.r.c);
			onCreateBuilder.x(trace.r.b(trace.s));
			subtraces.add((i_2) onCreateBuilder.q());
			i_2.b_2 onStartBuilder = i_2.Z();
			onStartBuilder.y(Constants$TraceNames.ON_START_TRACE_NAME.toString());
			onStartBuilder.w(trace.s.c);
			onStartBuilder.x(trace.s.b(trace.t));
			subtraces.add((i_2) onStartBuilder.q());
			i_2.b_2 onResumeBuilder = i_2.Z();
			onResumeBuilder.y(Constants$TraceNames.ON_RESUME_TRACE_NAME.toString());
			onResumeBuilder.w(trace.t.c);
			onResumeBuilder.x(trace.t.b(trace.u));
			subtraces.add((i_2) onResumeBuilder.q());
			traceBuilder.s();
			i_2.J(traceBuilder.d, subtraces);
			h session = trace.v.a();
			traceBuilder.s();
			i_2.L(traceBuilder.d, session);
			trace.d.d(traceBuilder.q(), ApplicationProcessState.FOREGROUND_BACKGROUND);
			return;
		}
		}
	}
}

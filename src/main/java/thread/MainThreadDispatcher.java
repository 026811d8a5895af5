/*
 * Dispatcher that queues each task on a serial executor wrapping the supplied background executor,
 * so tasks run one after another in the order they were submitted. It also holds a Handler on the
 * main looper and an Executor that posts to that Handler.
 */
package thread;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutorImpl;

import java.util.concurrent.Executor;

public final class MainThreadDispatcher implements Dispatcher {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    public final SerialExecutorImpl serialExecutor;

    public MainThreadDispatcher(Executor backgroundExecutor) {
        serialExecutor = new SerialExecutorImpl(backgroundExecutor);
    }

    @Override
    public void dispatch(Runnable task) {
        serialExecutor.execute(task);
    }

}

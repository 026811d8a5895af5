package thread;

import android.os.Handler;
import android.os.Looper;

import executor.SerialExecutor;

import java.util.concurrent.Executor;

public final class MainThreadDispatcher implements Dispatcher {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Commands posted here run on the main thread in the order they were posted.
     */
    public final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    public final SerialExecutor serialExecutor;

    public MainThreadDispatcher(Executor backgroundExecutor) {
        serialExecutor = new SerialExecutor(backgroundExecutor);
    }

    /**
     * Tasks go to the serial executor over backgroundExecutor, not to mainHandler.
     */
    @Override
    public void dispatch(Runnable task) {
        serialExecutor.execute(task);
    }

}

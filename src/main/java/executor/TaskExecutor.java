package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small jobs such as file writes off the main thread, one after another on a single worker
 * thread.
 */
public final class TaskExecutor {
    public static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        worker.execute(task);
    }
}

package thread;

/**
 * Runs tasks somewhere other than the caller's thread.
 */
public interface Dispatcher {
    void dispatch(Runnable task);
}

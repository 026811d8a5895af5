package core;

/**
 * Told by UpdateCheckTask whether a newer version of the app is published.
 */
public interface UpdateCheckListener {
    void showUpdateDialog(boolean updateAvailable);
}

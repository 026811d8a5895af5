package app.adis.ui;

/**
 * Failure callback that prints the stack trace and does nothing else.
 */
public final class MobileLoadFailureListener implements o7.d_2  {
    @Override
    public final void e(Exception e) {
        e.printStackTrace();
    }
}

/*
 * Failure handler for DTH banner URL lookups that only prints the exception's stack trace.
 */
package app.adis.ui;

import com.google.android.gms.tasks.OnFailureListener;

public final class LoadFailureListener implements OnFailureListener  {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}

/*
 * Prints the stack trace of a failed Play services task and does nothing more.
 */
package app.core;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public final class LoginFailureListener implements OnFailureListener {
    @Override
    public void onFailure(@NonNull Exception e) {
        e.printStackTrace();
    }
}

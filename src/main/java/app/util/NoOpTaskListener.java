package app.util;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * A task listener (of Play services or Play Core tasks) whose outcome nobody waits for.
 */
public final class NoOpTaskListener implements OnCompleteListener, OnSuccessListener, OnFailureListener,
        com.google.android.play.core.tasks.OnFailureListener {
    @Override
    public void onComplete(@NonNull Task task) {
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
    }
}

/*
 * A continuation step that takes the camera options produced when the camera opens. It passes them
 * to the controller's callbacks as the camera-opened event and hands a task built from null back
 * to the chain.
 */
package app.camera;

import app.camera.util.CameraOptions;

import com.otaliastudios.cameraview.CameraView;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class CameraOpenedContinuation implements o7.f_2 {
    public final CameraController controller;

    @Override
    public final Task q(Object previous) {
        final CameraOptions opt = (CameraOptions) previous;
        // A missing options object stops the step with a RuntimeException before any callback
        // runs.
        if (opt == null) {
            throw new RuntimeException("Null options!");
        }
        ((CameraView.c_2) this.controller.callbacks).dispatchOnCameraOpened(opt);
        return Tasks.e(null);
    }

    public CameraOpenedContinuation(CameraController self) {
        this.controller = self;
    }
}

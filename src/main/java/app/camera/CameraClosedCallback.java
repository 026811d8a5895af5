/*
 * A success listener that, once a camera-close task completes, ignores the task's result and tells
 * the controller's callbacks object that the camera has closed.
 */
package app.camera;

import com.otaliastudios.cameraview.CameraView;
import com.google.android.gms.tasks.OnSuccessListener;

public final class CameraClosedCallback implements OnSuccessListener {
    public final CameraController controller;

    @Override
    public final void onSuccess(Object previous) {
        Void p0 = (Void) previous;
        ((CameraView.c_2) this.controller.callbacks).dispatchOnCameraClosed();
    }

    public CameraClosedCallback(CameraController self) {
        this.controller = self;
    }
}

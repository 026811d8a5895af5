package app.camera;

import app.camera.util.CameraOptions;

import com.otaliastudios.cameraview.CameraView;

/**
 * Runs after the camera opens and forwards the resulting CameraOptions to the view's callbacks.
 */
public final class CameraOpenedContinuation implements o7.f_2 {
    public final CameraController controller;

    @Override
    public final o7.g_2 q(Object previous) {
        // The incoming result must be the CameraOptions of the opened camera; null is rejected
        // before any callback fires.
        final CameraOptions opt = (CameraOptions) previous;
        if (opt == null) {
            throw new RuntimeException("Null options!");
        }
        ((CameraView.c_2) this.controller.callbacks).dispatchOnCameraOpened(opt);
        return o7.j_2.e(null);
    }

    public CameraOpenedContinuation(CameraController self) {
        this.controller = self;
    }
}

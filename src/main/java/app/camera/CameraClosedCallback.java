package app.camera;

import com.otaliastudios.cameraview.CameraView;

public final class CameraClosedCallback implements o7.e_2 {
    public final CameraController controller;

    @Override
    public final void onSuccess(Object previous) {
        // The result carries no value; only success matters for dispatching the closed event.
        Void p0 = (Void) previous;
        ((CameraView.c_2) this.controller.callbacks).dispatchOnCameraClosed();
    }

    public CameraClosedCallback(CameraController self) {
        this.controller = self;
    }
}

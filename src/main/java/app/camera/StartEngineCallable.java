/*
 * Wraps the controller's startEngine call as a Callable that first checks that a camera exists for
 * the current facing.
 */
package app.camera;

import com.otaliastudios.cameraview.CameraException;

import java.util.concurrent.Callable;

public final class StartEngineCallable implements Callable {
    public final CameraController controller;

    public StartEngineCallable(CameraController self) {
        this.controller = self;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // If no camera exists for that facing, the facing is passed to LOGGER.a and a
        // CameraException with code 6 is thrown, so startEngine never runs.
        if (!this.controller.hasCamera(this.controller.getFacing())) {
            CameraController.LOGGER.a("onStartEngine:", "No camera available for facing", this.controller.getFacing());
            throw new CameraException(6);
        }
        return this.controller.startEngine();
    }
}

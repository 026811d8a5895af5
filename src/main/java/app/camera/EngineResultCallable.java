/*
 * Wraps the controller's stopEngine call as a Callable, so the engine stop can be submitted as a
 * task and its result returned from call.
 */
package app.camera;

import java.util.concurrent.Callable;

public final class EngineResultCallable implements Callable {
    public final CameraController controller;

    public EngineResultCallable(CameraController self) {
        this.controller = self;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        return this.controller.stopEngine();
    }

}

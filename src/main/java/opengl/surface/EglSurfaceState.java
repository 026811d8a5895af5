package opengl.surface;

import egl.EglSurfaceHandle;
import eglcore.EglCore;

public class EglSurfaceState {
    // A negative size means it is queried from the surface when needed.
    public int width;
    public int height;
    public EglCore display;
    public EglSurfaceHandle eglSurface;

    /**
     * Both sizes start at -1, so readback asks the surface for its real size until someone sets
     * them.
     */
    public EglSurfaceState(EglCore display, EglSurfaceHandle eglSurface) {
        this.display = display;
        this.eglSurface = eglSurface;
        this.width = -1;
        this.height = -1;
    }
}

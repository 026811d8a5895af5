/*
 * Creates an EGL window surface over a SurfaceTexture, using the display and config held by an
 * EglCore, and passes the handle to PixelReadbackSurface so its pixels can later be read into a
 * stream. Its width and height stay at -1, so their real values are queried from the surface when
 * needed.
 */
package opengl.surface;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.google.firebase.crashlytics.internal.common.i0_2;

import egl.EglConfigHandle;
import egl.EglConstants;
import egl.EglDisplayHandle;
import egl.EglSurfaceHandle;
import eglcore.EglCore;
import eglcore.GlChecks;

public final class WindowEglSurface extends PixelReadbackSurface {
    public WindowEglSurface(EglCore display, SurfaceTexture surfaceTexture) {
        super(display, createWindowSurface(display, surfaceTexture));
    }

    private static EglSurfaceHandle createWindowSurface(EglCore display, SurfaceTexture surfaceTexture) {
        // The attribute list holds only its terminator, so the window surface is created with
        // default attributes.
        int[] attribs = {EglConstants.NONE};
        EglDisplayHandle eglDisplay = display.eglDisplay;
        EglConfigHandle eglConfig = display.eglConfig;
        i0_2.d(eglConfig);
        EglSurfaceHandle s = new EglSurfaceHandle(
                EGL14.eglCreateWindowSurface(eglDisplay.value, eglConfig.value, surfaceTexture, attribs, 0)
        );
        GlChecks.checkEglError("eglCreateWindowSurface");
        // A surface equal to NO_SURFACE makes the constructor throw, so no object is built around
        // a failed creation.
        if (s == EglConstants.NO_SURFACE) {
            throw new RuntimeException("surface was null");
        }
        return s;
    }
}

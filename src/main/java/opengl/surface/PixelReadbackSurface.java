/*
 * Reads back the pixels of an EGL surface and writes them as a compressed image to a stream. It
 * inherits the display, surface handle and size fields from EglSurfaceState. writePixelsTo first
 * checks that the core's context and this surface are the ones current on the calling thread, and
 * throws otherwise. It then works out the size, reads the framebuffer into a direct buffer, copies
 * that into an ARGB_8888 bitmap, compresses the bitmap and recycles it.
 */
package opengl.surface;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;

import com.google.firebase.crashlytics.internal.common.i0_2;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

import egl.EglConstants;
import egl.EglContextHandle;
import egl.EglSurfaceHandle;
import eglcore.EglCore;
import eglcore.GlChecks;

public abstract class PixelReadbackSurface extends EglSurfaceState {
    public PixelReadbackSurface(EglCore display, EglSurfaceHandle eglSurface) {
        super(display, eglSurface);
    }

    public final void writePixelsTo(OutputStream outputStream, Bitmap.CompressFormat compressFormat) {
        EglCore eglCore = this.display;
        EglSurfaceHandle surface = this.eglSurface;
        Objects.requireNonNull(eglCore);
        i0_2.g(surface, "eglSurface");
        // The pixels can only be read while this surface is the current draw surface.
        boolean isCurrent = i0_2.a(eglCore.eglContext, new EglContextHandle(EGL14.eglGetCurrentContext()))
                && i0_2.a(surface, new EglSurfaceHandle(EGL14.eglGetCurrentSurface(EglConstants.DRAW)));
        if (!isCurrent) {
            throw new RuntimeException("Expected EGL context/surface is not current");
        }

        // The constructor sets width and height to -1, so by default both are queried from the
        // surface on every call. A non-negative value set later is used as is.
        int w = width < 0 ? this.display.querySurface(this.eglSurface, EglConstants.WIDTH) : width;
        int h = height < 0 ? this.display.querySurface(this.eglSurface, EglConstants.HEIGHT) : height;
        // Four bytes per pixel are allocated, so a 100 by 50 surface needs 20000 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * w * h);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, w, h, 6408, 5121, byteBuffer);
        GlChecks.checkGlError("glReadPixels");
        // copyPixelsFromBuffer reads from the buffer's current position, so the position is reset
        // to the start first.
        byteBuffer.rewind();
        Bitmap createBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        createBitmap.copyPixelsFromBuffer(byteBuffer);
        // The bitmap is compressed at quality 90 and recycled straight away, which frees its pixel
        // memory once the bytes are in the stream.
        createBitmap.compress(compressFormat, 90, outputStream);
        createBitmap.recycle();
    }
}

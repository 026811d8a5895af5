package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;
import com.android.volley.toolbox.ImageLoader;


public final class BitmapSizeCalculator extends LruCache implements ImageLoader.ImageCache {

    public BitmapSizeCalculator() {
        // 64 KB max
        super(64 * 1000);
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        // Weight is the pixel byte count: a 100x100 ARGB_8888 bitmap gives 400 × 100 = 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /** The cached bitmap for that image address, or null. */
    @Override
    public final Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    /** Keeps a loaded bitmap under its image address. */
    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}

package app.core;

import android.graphics.Bitmap;

import cache.BoundedCache;

public final class BitmapSizeCalculator extends BoundedCache implements com.android.volley.toolbox.b_2.c_2 {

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
}

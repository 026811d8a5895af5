// Stand-in for AndroidX Palette (androidx.palette:palette), which is not served here.
package androidx.palette.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours taken from a picture. Only the dominant colour is worked out: the most frequent colour
 * among the picture's pixels, each channel rounded to steps of 16 so near shades count as one.
 */
public final class Palette {

    private final Integer dominantColor;

    private Palette(Integer dominantColor) {
        this.dominantColor = dominantColor;
    }

    /** The dominant colour, or defaultColor when the picture has no opaque pixel. */
    public int getDominantColor(int defaultColor) {
        return dominantColor == null ? defaultColor : dominantColor;
    }

    /** Receives a palette made in the background. */
    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static final class Builder {
        private final Bitmap bitmap;

        public Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Palette generate() {
            Map<Integer, Integer> counts = new HashMap<>();
            Integer best = null;
            int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100);
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                for (int y = 0; y < bitmap.getHeight(); y += step) {
                    int pixel = bitmap.getPixel(x, y);
                    if (Color.alpha(pixel) < 128) {
                        continue;
                    }
                    int color = Color.rgb(Color.red(pixel) & 0xF0, Color.green(pixel) & 0xF0, Color.blue(pixel) & 0xF0);
                    int count = counts.containsKey(color) ? counts.get(color) + 1 : 1;
                    counts.put(color, count);
                    if (best == null || count > counts.get(best)) {
                        best = color;
                    }
                }
            }
            return new Palette(best);
        }

        /** Works the palette out on a background thread and hands it to the listener on the main thread. */
        public void generate(final PaletteAsyncListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Palette palette = generate();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGenerated(palette);
                        }
                    });
                }
            }).start();
        }
    }
}

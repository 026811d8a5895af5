// Stand-in for androidx.palette (Palette), which is not served here: it works out a bitmap's
// dominant colour plainly (the most frequent colour among a sample of its pixels).
package androidx.palette.graphics;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public final class Palette {

    /** The colour most of the sampled pixels have, or null for an empty or transparent bitmap. */
    public final Integer dominantColor;

    public Palette(Integer dominantColor) {
        this.dominantColor = dominantColor;
    }

    /** The bitmap's dominant colour, or defaultColor when it has none. */
    public int getDominantColor(int defaultColor) {
        return dominantColor == null ? defaultColor : dominantColor;
    }

    /** Told when a palette generated in the background is ready. */
    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static final class Builder {
        public final Bitmap bitmap;

        public Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** Counts the opaque colours of up to 64 x 64 sampled pixels. */
        public Palette generate() {
            Map<Integer, Integer> counts = new HashMap<>();
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int stepX = Math.max(1, width / 64), stepY = Math.max(1, height / 64);
            Integer best = null;
            int bestCount = 0;
            for (int x = 0; x < width; x += stepX) {
                for (int y = 0; y < height; y += stepY) {
                    int pixel = bitmap.getPixel(x, y);
                    if ((pixel >>> 24) == 0) {
                        continue;
                    }
                    int count = counts.containsKey(pixel) ? counts.get(pixel) + 1 : 1;
                    counts.put(pixel, count);
                    if (count > bestCount) {
                        best = pixel;
                        bestCount = count;
                    }
                }
            }
            return new Palette(best);
        }

        /** Generates the palette and hands it to the listener (here straight away). */
        public void generate(PaletteAsyncListener listener) {
            listener.onGenerated(generate());
        }
    }
}

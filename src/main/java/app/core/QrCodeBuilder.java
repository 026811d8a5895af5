package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

/**
 * Draws a QR code bitmap of the given content: set content, errorCorrectionLevel and margin (in
 * modules), then call build.
 */
public final class QrCodeBuilder {
    public Context context;
    public String content = "";
    public ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.M;
    public int margin = 4;
    /**
     * Width and height of the bitmap in pixels.
     */
    public int size = 512;

    public QrCodeBuilder(Context context) {
        this.context = context;
    }

    public static QrCodeBuilder create(Context context) {
        return new QrCodeBuilder(context);
    }

    /**
     * Returns the code as black modules on white, or null when the content cannot be encoded.
     */
    public Bitmap build() {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}

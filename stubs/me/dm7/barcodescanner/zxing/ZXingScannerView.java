// Stand-in for the barcode scanner library (me.dm7.barcodescanner, not served here). The camera is
// not rebuilt: this view shows the view finder, and a picture handed to onPreviewFrame while the
// camera is started is decoded with ZXing (restricted to the chosen formats); a code found goes
// to the result handler once, and scanning waits until resumeCameraPreview.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZXingScannerView extends FrameLayout {

    /** Receives each code read. */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ResultHandler resultHandler;
    public List<BarcodeFormat> formats = new ArrayList<>();
    public IViewFinder viewFinder;
    public boolean cameraStarted = false;
    public boolean previewPaused = false;

    public ZXingScannerView(Context context) {
        super(context);
        formats.add(BarcodeFormat.QR_CODE);
    }

    /** The overlay drawn over the preview; subclasses supply their own. */
    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = new ArrayList<>(formats);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        if (viewFinder == null) {
            viewFinder = createViewFinderView(getContext());
            if (viewFinder instanceof View) {
                addView((View) viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        cameraStarted = true;
        previewPaused = false;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /** Hands results to resultHandler again after a code was read. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewPaused = false;
    }

    /**
     * Decodes one camera picture. Returns the code read, or null when the camera is stopped, the
     * preview is paused or the picture holds no code of the chosen formats.
     */
    public Result onPreviewFrame(Bitmap frame) {
        if (!cameraStarted || previewPaused || frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (Exception e) {
            return null;
        }
        previewPaused = true;
        if (resultHandler != null) {
            ResultHandler handler = resultHandler;
            resultHandler = null;
            handler.handleResult(result);
        }
        return result;
    }
}

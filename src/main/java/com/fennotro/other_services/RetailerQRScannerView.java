/*
 * Scanner view that replaces the library's default viewfinder with
 * RetailerQRScanner.ViewFinderOverlay, so the square frame and text draw over the camera preview.
 */
package com.fennotro.other_services;

import android.content.Context;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class RetailerQRScannerView extends ZXingScannerView {

    public RetailerQRScannerView(Context context) {
        super(context);
    }

    @Override
    public final IViewFinder createViewFinderView(Context context) {
        return new RetailerQRScanner.ViewFinderOverlay(context);
    }
}

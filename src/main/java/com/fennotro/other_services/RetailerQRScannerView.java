package com.fennotro.other_services;

import android.content.Context;

public final class RetailerQRScannerView extends ch.a_2 {

    public RetailerQRScannerView(Context context) {
        super(context);
    }

    @Override
    public final bh.h a(Context context) {
        return new RetailerQRScanner.ViewFinderOverlay(context);
    }
}

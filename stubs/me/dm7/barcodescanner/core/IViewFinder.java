// Stand-in for the barcode scanner library (me.dm7.barcodescanner, not served here): the view
// finder drawn over the camera preview.
package me.dm7.barcodescanner.core;

import android.graphics.Rect;

public interface IViewFinder {
    /** The square or rectangle inside which codes are read, or null before the view is laid out. */
    Rect getFramingRect();

    void setSquareViewFinder(boolean square);
}

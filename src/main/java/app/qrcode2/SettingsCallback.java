package app.qrcode2;

/**
 * Receives all scanner flags and dialog label strings in a single call.
 */
public interface SettingsCallback {
    void onSettingsChanged(Boolean BarcodeEnabled, Boolean LongPressEnabled, Boolean RotateIconEnabled, Boolean FlashlightIconEnabled, Boolean AutoFocusEnabled, Boolean ShowZoomEnabled,String sDialog_Scan, String sDialog_No_Camera, String sDialog_Cancel, String sDialog_OK, Boolean BeepEnabled, String Save_Cancel);
}

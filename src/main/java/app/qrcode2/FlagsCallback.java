package app.qrcode2;

/**
 * Receives a smaller set of scanner flags plus the scan dialog label.
 */
public interface FlagsCallback {

    void onFlagsChanged(Boolean isBarcodeEnabled, Boolean isLongPressEnabled, Boolean isRotateIconEnabled,
                        Boolean isFlashOnIconEnabled, String sDialogScan, Boolean isAutoFocusEnabled);
}

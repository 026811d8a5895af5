package app.qrcode2;

/**
 * Receives which add-money options are switched on, with the message of each, in a single call.
 */
public interface PaymentOptionsCallback {
    void onSettingsChanged(Boolean upiOn, Boolean upiAppOn, Boolean pgwOn, Boolean iciciOn, Boolean collectPayOn, Boolean qrOn,String upiErrorMsg, String upiAppErrorMsg, String pgwErrorMsg, String iciciErrorMsg, Boolean paytmOn, String paytmErrorMsg);
}

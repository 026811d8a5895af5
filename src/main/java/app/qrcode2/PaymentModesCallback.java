package app.qrcode2;

/**
 * Receives the payment modes a gateway has switched on, plus the text the caller passed in.
 */
public interface PaymentModesCallback {

    void onFlagsChanged(Boolean netBanking, Boolean debitCard, Boolean upi,
                        Boolean wallet, String extra, Boolean creditCard);
}

package aeps;

/**
 * The AEPS service an AEPS screen performs, passed to it as the "AEPSService" extra. The values
 * match the codes the InstantPay AEPS menu passes (device.Constants): 1 balance enquiry, 2 mini
 * statement, 3 cash withdrawal; 4 is Aadhaar Pay.
 */
public final class AepsServiceType {
    public static final int BALANCE_ENQUIRY = 1;
    public static final int MINI_STATEMENT = 2;
    public static final int CASH_WITHDRAWAL = 3;
    public static final int AADHAAR_PAY = 4;
}

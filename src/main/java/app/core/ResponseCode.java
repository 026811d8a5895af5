package app.core;

/**
 * Codes the backend answers with, either as the whole (decrypted) reply or as a JSON "status".
 * Callers compare them through toString(), so they are boxed. SUCCESS and FAILURE are the "1" and
 * "2" that other replies use as literals; the rest are three-digit numbers, so they never collide
 * with a literal reply, a count or an OTP. Names that different screens read for the same reply of
 * one endpoint share that reply's value (see the comments below).
 */
public final class ResponseCode {
    public static final Integer SUCCESS = 1;
    public static final Integer FAILURE = 2;
    public static final Integer ACCOUNT_DEACTIVATED = 100;
    public static final Integer ADDRESS_DELETED = 101;
    public static final Integer ADDRESS_DELETE_FAILED = 102;
    public static final Integer ALREADY_EXISTS = 103;
    public static final Integer AVAILABLE = 104;
    public static final Integer BAD_REQUEST = 105;
    public static final Integer BAD_REQUEST_ALT = 106;
    public static final Integer BALANCE_LOW = 107;
    public static final Integer BENEFICIARY_ADDED = 108;
    public static final Integer BENEFICIARY_DELETED = 109;
    public static final Integer BENEFICIARY_NOT_ADDED = 110;
    public static final Integer BENEFICIARY_NOT_DELETED = 111;
    public static final Integer BILL_PAYMENT_SUBMITTED = 112;
    public static final Integer CART_ITEM_NOT_REMOVED = 113;
    public static final Integer CART_ITEM_REMOVED = 114;
    public static final Integer CHARGES_FAILED = 115;
    public static final Integer CHARGES_FAILURE = 116;
    public static final Integer CHARGES_NOT_FOUND = 117;
    public static final Integer CHARGES_SUCCESS = 118;
    public static final Integer CIRCLE_NOT_ACTIVE = 119;
    public static final Integer CURRENT = 120;
    public static final Integer CUSTOMER_NOT_FOUND = 121;
    public static final Integer DISPUTE_ALREADY_RAISED = 122;
    public static final Integer DISPUTE_FAILED = 123;
    public static final Integer DISPUTE_RAISED = 124;
    public static final Integer DMT_OTP_FAILED = 125;
    public static final Integer DMT_OTP_INVALID = 126;
    public static final Integer DMT_OTP_RESEND_FAILED = 127;
    public static final Integer DMT_OTP_RESENT = 128;
    public static final Integer DMT_OTP_VERIFIED = 129;
    // One "e-mail taken" code under two names: a distributor's member registration (REGISTER) is
    // read as EMAIL_ALREADY_EXISTS (MemberRegistration) and EMAIL_EXISTS (MemberRegistrationNew).
    public static final Integer EMAIL_ALREADY_EXISTS = 130;
    public static final Integer EMAIL_AVAILABLE = 131;
    public static final Integer EMAIL_EXISTS = 130;
    public static final Integer ERROR = 133;
    // One "unknown pincode" code under five names: the pincode lookups (PINCODE, PINCODE_DETAILS)
    // are read as INVALID (Registration), INVALID_PINCODE (MemberRegistration, Profile), ERROR_CODE
    // (EKYCProfile), NOT_FOUND (CustomerRegistration, EditMember) and PINCODE_NOT_FOUND
    // (MemberRegistrationNew).
    public static final Integer ERROR_CODE = 148;
    public static final Integer FAILED = 135;
    // SEND_OTP answers whether the number has an account: NO_ACCOUNT (VerifyMobile) and
    // FIREBASE_VERIFY (MobileVerification) are "none", OTP_SENT and MOBILE_EXISTS "it has".
    public static final Integer FIREBASE_VERIFY = 168;
    public static final Integer IGNORED = 137;
    // One "wrong number for the operator" code of DTH_CUSTOMER_INFO: INCORRECT_CUSTOMER_DETAILS
    // (DTHActivity) and INCORRECT_DETAILS (AdisDTHActivity).
    public static final Integer INCORRECT_CUSTOMER_DETAILS = 138;
    public static final Integer INCORRECT_DETAILS = 138;
    public static final Integer INSUFFICIENT_BALANCE = 140;
    public static final Integer INVALID = 148;
    public static final Integer INVALID_AMOUNT = 142;
    public static final Integer INVALID_MOBILE_NUMBER = 143;
    public static final Integer INVALID_OLD_PASSWORD = 144;
    public static final Integer INVALID_OLD_PIN = 145;
    // GoProcessing's code checks (VERIFY_OTP, VERIFY_BENEFICIARY_OTP) are read as FAILURE/SUCCESS
    // (GPVerificationCode, GPVerifyBeneficiaryVerificationCode), INVALID_OTP/OTP_VERIFIED
    // (GPBeneficiaryVerificationCode) and INVALID_OTP/VERIFIED (GPAddBeneficiaryVerificationCode).
    public static final Integer INVALID_OTP = FAILURE;
    public static final Integer INVALID_PASSWORD = 147;
    public static final Integer INVALID_PINCODE = 148;
    public static final Integer INVALID_REQUEST = 149;
    public static final Integer INVALID_REQUEST_2 = 150;
    public static final Integer INVALID_REQUEST_ALT = 151;
    public static final Integer LEDGER_ERROR = 152;
    public static final Integer LEDGER_ERROR_ALT = 153;
    public static final Integer LEDGER_ERROR_ALT2 = 154;
    public static final Integer LOGIN_REQUIRED = 155;
    public static final Integer LOGOUT = 156;
    public static final Integer LOW_BALANCE = 157;
    public static final Integer MOBILE_ALREADY_EXISTS = 158;
    public static final Integer MOBILE_CHECK_INFO = 159;
    public static final Integer MOBILE_EXISTS = 176;
    public static final Integer MOBILE_NOT_FOUND = 161;
    public static final Integer MOBILE_NOT_REGISTERED = 162;
    public static final Integer MOBILE_REGISTERED = 163;
    public static final Integer NOT_APPLICABLE = 164;
    public static final Integer NOT_FOUND = 148;
    public static final Integer NOT_LOGGED_IN = 166;
    public static final Integer NOT_REGISTERED = 167;
    public static final Integer NO_ACCOUNT = 168;
    public static final Integer NO_ACTION = 169;
    public static final Integer OPERATOR_NOT_ACTIVE = 170;
    // One "no operator for this number" code of OPERATOR_CHECK: OPERATOR_NOT_FOUND (AdisMobileActivity)
    // and RECORD_NOT_FOUND (Service).
    public static final Integer OPERATOR_NOT_FOUND = 194;
    public static final Integer ORDER_FAILED = 172;
    public static final Integer ORDER_PLACED = 173;
    // GoProcessing's RESEND_OTP is read as RESEND_FAILED/RESENT (GPAddBeneficiaryVerificationCode),
    // OTP_RESEND_FAILED/OTP_RESENT (GPBeneficiaryVerificationCode) and RESEND_FAILURE/RESEND_SUCCESS
    // (the other GoProcessing code screens).
    public static final Integer OTP_RESEND_FAILED = 206;
    public static final Integer OTP_RESENT = 209;
    public static final Integer OTP_SENT = 176;
    public static final Integer OTP_VERIFIED = SUCCESS;
    public static final Integer PASSWORD_CHANGED = 178;
    public static final Integer PASSWORD_CHANGE_FAILED = 179;
    public static final Integer PAYMENT_MODE_NOT_FOUND = 180;
    public static final Integer PAYMENT_REQUEST_SUBMITTED = 181;
    public static final Integer PAYMENT_SUCCESS = 182;
    public static final Integer PAYMENT_VERIFICATION_FAILED = 183;
    public static final Integer PENDING = 184;
    public static final Integer PINCODE_NOT_FOUND = 148;
    public static final Integer PIN_CHANGED = 186;
    public static final Integer PIN_CHANGE_FAILED = 187;
    public static final Integer PIN_REQUIRED = 188;
    public static final Integer PIN_VERIFIED = 189;
    public static final Integer PROVIDER_DOWN = 190;
    public static final Integer RAZORPAY_DETAILS_EMPTY = 191;
    // One "request submitted" code under three names: a confirm screen hands back SUBMITTED and
    // its recharge screen compares RECHARGE_SUBMITTED (DTHActivity) or REQUEST_SUBMITTED (AdisDTHActivity).
    public static final Integer RECHARGE_SUBMITTED = 219;
    public static final Integer RECHARGE_SUCCESS = 193;
    public static final Integer RECORD_NOT_FOUND = 194;
    public static final Integer REGISTER_FAILURE = 195;
    public static final Integer REGISTER_SUCCESS = 196;
    public static final Integer REGISTRATION_FAILED = 197;
    public static final Integer REGISTRATION_SUCCESS = 198;
    public static final Integer REMITTER_CREATED = 199;
    public static final Integer REMITTER_FOUND = 200;
    public static final Integer REMITTER_NOT_REGISTERED = 201;
    public static final Integer REMITTER_NOT_VERIFIED = 202;
    public static final Integer REQUEST_REDIRECT = 203;
    public static final Integer REQUEST_SENT = 204;
    public static final Integer REQUEST_SUBMITTED = 219;
    public static final Integer RESEND_FAILED = 206;
    public static final Integer RESEND_FAILURE = 206;
    public static final Integer RESEND_SUCCESS = 209;
    public static final Integer RESENT = 209;
    public static final Integer SERVER_ERROR = 210;
    public static final Integer SERVICE_DOWN = 211;
    public static final Integer SERVICE_NOT_ACTIVE = 212;
    public static final Integer SESSION_EXPIRED = 213;
    public static final Integer SILENT = 214;
    public static final Integer SMS_NOT_SENT = 215;
    public static final Integer SMS_SENT = 216;
    public static final Integer SOMETHING_WENT_WRONG = 217;
    public static final Integer SOMETHING_WRONG = 218;
    public static final Integer SUBMITTED = 219;
    public static final Integer SYSTEM_DOWN = 220;
    public static final Integer SYSTEM_ERROR = 221;
    public static final Integer TOKEN_REGENERATED = 222;
    public static final Integer TRANSACTION_FOUND = 223;
    public static final Integer TRANSACTION_NOT_FOUND = 224;
    public static final Integer TRANSFER_FAILED = 225;
    public static final Integer TRANSFER_SUCCESS = 226;
    public static final Integer TRY_AFTER_SOMETIME = 227;
    public static final Integer TRY_LATER = 228;
    public static final Integer UNHANDLED = 229;
    public static final Integer VERIFIED = SUCCESS;
}

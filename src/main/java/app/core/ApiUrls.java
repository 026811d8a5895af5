/*
 * Builds every backend address the app can reach as a constant string, in three layers: BASE_URL
 * names the server, API_URL adds "api/" for requests, and IMAGE_BASE_URL adds "images/" for
 * picture folders. Each request endpoint is API_URL plus one path segment with no trailing slash,
 * so it is used as it stands. Each image folder ends in a slash so a file name can go straight
 * after it. The class holds no methods or state. Its fields are constant expressions, which Java
 * copies into every class that reads them, so any class using them must be rebuilt after one
 * changes.
 */
package app.core;

/**
 * Every backend address the app calls. All of them hang off BASE_URL, the one setting that says
 * where the backend runs; it points at this machine, where the backend stand-in listens.
 */
public final class ApiUrls {
    /**
     * The trailing slash is required: API_URL and IMAGE_BASE_URL both append a bare segment with
     * no separator of their own. Without the slash, "api/" would be joined straight onto the port
     * digits, and every address in the class would break at once. Scheme, host and port are set
     * only here.
     */
    public static final String BASE_URL = "http://127.0.0.1:8089/";
    /**
     * Every request endpoint below is this prefix plus one fixed segment. For example, EDIT_MEMBER
     * is BASE_URL, then "api/", then "edit_member". Editing this line moves all the endpoints, but
     * none of the image folders.
     */
    public static final String API_URL = BASE_URL + "api/";
    /**
     * Images hang directly off BASE_URL, beside "api/" rather than under it. So the image folders
     * and the request endpoints can only be moved apart by editing this line and API_URL
     * separately.
     */
    public static final String IMAGE_BASE_URL = BASE_URL + "images/";
    /**
     * Each image folder keeps a trailing slash so a caller can concatenate a file name directly:
     * OPERATOR_IMAGE_URL plus a name gives the "images/operators/" folder followed by that name.
     * Which names are appended is decided by the caller, not here.
     */
    public static final String OPERATOR_IMAGE_URL = IMAGE_BASE_URL + "operators/";
    public static final String SERVICE_ICON_URL = IMAGE_BASE_URL + "services/";
    public static final String OFFER_IMAGE_URL = IMAGE_BASE_URL + "offers/";
    /**
     * bannerImageUrl and qrImageUrl are built exactly like the upper-case folders above, despite
     * their camel-case names. Both are folders under IMAGE_BASE_URL with a trailing slash, not
     * request endpoints under API_URL.
     */
    public static final String bannerImageUrl = IMAGE_BASE_URL + "banners/";
    public static final String qrImageUrl = IMAGE_BASE_URL + "qr/";
    /**
     * PUBLIC_ENDPOINT and PUBLIC_TOKEN_ENDPOINT are two separate segments, "public" and
     * "public_token". The second is not a sub-path of the first, because neither has a slash after
     * API_URL's own.
     */
    public static final String PUBLIC_ENDPOINT = API_URL + "public";
    public static final String PUBLIC_TOKEN_ENDPOINT = API_URL + "public_token";
    /**
     * ERROR_TAG is the only constant here that is neither an address nor built from BASE_URL. It
     * is the plain label "upload_error", so moving the server leaves it unchanged.
     */
    public static final String ERROR_TAG = "upload_error";
    /**
     * EDIT_MEMBER sits outside the sorted block that follows, so a search by position in that
     * block will not find it.
     */
    public static final String EDIT_MEMBER = API_URL + "edit_member";

    /**
     * From here to WISHLIST_URL, the upper-case names are in sorted character order, and each path
     * is the name in lower case with its underscores kept. Keeping a new name in its sorted place
     * helps in spotting a repeated path: Java rejects a repeated field name, but it accepts two
     * fields that hold the same string.
     */
    public static final String ACTIVATION_STATUS_URL = API_URL + "activation_status_url";
    public static final String ADDRESSES = API_URL + "addresses";
    /**
     * Names ending in _URL keep "_url" in the path itself, here "add_address_url". The suffix is
     * part of what the server receives, so it cannot be trimmed from the string to tidy the name.
     */
    public static final String ADD_ADDRESS_URL = API_URL + "add_address_url";
    public static final String ADD_AEPS_BENEFICIARY = API_URL + "add_aeps_beneficiary";
    public static final String ADD_BANK = API_URL + "add_bank";
    public static final String ADD_BENEFICIARY = API_URL + "add_beneficiary";
    public static final String ADD_MONEY = API_URL + "add_money";
    public static final String ADD_MONEY_INITIATE = API_URL + "add_money_initiate";
    public static final String ADD_MONEY_OPTIONS = API_URL + "add_money_options";
    public static final String ADD_MONEY_PAYU_PARAMS = API_URL + "add_money_payu_params";
    public static final String ADD_MONEY_UPDATE = API_URL + "add_money_update";
    public static final String ADD_MONEY_VERIFY = API_URL + "add_money_verify";
    /**
     * AEPS_BANK_LIST, TELDEVIK_AEPS_BANK_LIST, INST_PAY_BANK_LIST, BANK_LIST and GET_BANK_LIST are
     * five different segments. Each one must be picked by its exact name, because their
     * near-identical names give no protection against swapping one for another.
     */
    public static final String AEPS_BANK_LIST = API_URL + "aeps_bank_list";
    public static final String AEPS_BENEFICIARIES = API_URL + "aeps_beneficiaries";
    /**
     * AEPS_SETTLEMENT, AEPS_SETTLEMENT_CONFIG, AEPS_SETTLEMENT_SEND_OTP and
     * AEPS_SETTLEMENT_TRANSFER share a prefix only in their text. Each is its own segment directly
     * under API_URL, not a sub-path of "aeps_settlement".
     */
    public static final String AEPS_SETTLEMENT = API_URL + "aeps_settlement";
    public static final String AEPS_SETTLEMENT_CONFIG = API_URL + "aeps_settlement_config";
    public static final String AEPS_SETTLEMENT_SEND_OTP = API_URL + "aeps_settlement_send_otp";
    public static final String AEPS_SETTLEMENT_TRANSFER = API_URL + "aeps_settlement_transfer";
    public static final String AEPS_TRANSACTION_HISTORY = API_URL + "aeps_transaction_history";
    /**
     * AEPS_TRANSACTION_STATUS ("aeps_transaction_status") and AEPS_TRANSACTION, declared further
     * down ("aeps_transaction"), are distinct segments. Nothing here ties the status path to the
     * transaction path.
     */
    public static final String AEPS_TRANSACTION_STATUS = API_URL + "aeps_transaction_status";
    public static final String AEPS_WALLET_SUMMARY = API_URL + "aeps_wallet_summary";
    public static final String APPLY_COUPON = API_URL + "apply_coupon";
    /**
     * APPLY_COUPON and APPLY_PROMOCODE are separate segments, and PROMOCODE_LIST is a third. A
     * change to one leaves the others untouched.
     */
    public static final String APPLY_PROMOCODE = API_URL + "apply_promocode";
    /** The codes of the services the retailer is authorized for (auth[], services[]); read by HomeFragment. */
    public static final String AUTHORIZED_SERVICES_URL = API_URL + "authorized_services_url";
    /**
     * BALANCE ("balance") and BALANCE_URL ("balance_url") are different paths, and so are
     * USER_BALANCE and MONEY_TRANSFER_BALANCE. The _URL suffix does not mark a second name for the
     * same address.
     */
    public static final String BALANCE = API_URL + "balance";
    public static final String BALANCE_URL = API_URL + "balance_url";
    public static final String BANK_DETAILS = API_URL + "bank_details";
    public static final String BANK_LIST = API_URL + "bank_list";
    public static final String BENEFICIARY_LIST = API_URL + "beneficiary_list";
    public static final String BENEFICIARY_OTP_VERIFY = API_URL + "beneficiary_otp_verify";
    /**
     * BILLING_UNITS and BILLING_UNIT_URL differ in two ways, the plural and the "_url" suffix, and
     * they give two different segments. The sorted order puts BILLING_UNITS first because "S"
     * sorts before "_".
     */
    public static final String BILLING_UNITS = API_URL + "billing_units";
    public static final String BILLING_UNIT_URL = API_URL + "billing_unit_url";
    /**
     * BILL_FETCH and BILL_FETCH_URL differ only by "_url". FETCH_BILL, further down, uses the same
     * two words in reverse order. All three are separate paths.
     */
    public static final String BILL_FETCH = API_URL + "bill_fetch";
    public static final String BILL_FETCH_URL = API_URL + "bill_fetch_url";
    public static final String BOX_PACKAGES = API_URL + "box_packages";
    public static final String BROADBAND_BILL_INFO = API_URL + "broadband_bill_info";
    public static final String BROADBAND_OPERATOR_LIST = API_URL + "broadband_operator_list";
    public static final String BROADBAND_RECHARGE = API_URL + "broadband_recharge";
    /**
     * CART_ITEM_URL, CART_TOTAL_URL and CART_URL stand beside CART ("cart") and cartUrl
     * ("carturl"), both declared elsewhere in the class. That makes three cart paths differing
     * only by underscore or suffix, and each must be chosen by its exact name.
     */
    public static final String CART_ITEM_URL = API_URL + "cart_item_url";
    public static final String CART_TOTAL_URL = API_URL + "cart_total_url";
    public static final String CART_URL = API_URL + "cart_url";
    public static final String CASHBACK = API_URL + "cashback";
    public static final String CASHFREE_ORDER = API_URL + "cashfree_order";
    public static final String CASHFREE_VERIFY = API_URL + "cashfree_verify";
    /**
     * CHANGE_PASSWORD, CHANGE_PIN, FORGOT_PIN, VERIFY_PIN and SET_NEW_PASSWORD are each a single
     * segment. No shared prefix groups them under one path.
     */
    public static final String CHANGE_PASSWORD = API_URL + "change_password";
    public static final String CHANGE_PIN = API_URL + "change_pin";
    public static final String CHARGES_URL = API_URL + "charges_url";
    public static final String CHECK_EMAIL = API_URL + "check_email";
    /**
     * CHECK_MOBILE and CHECK_MOBILE_URL differ only by "_url", and verifyMobile ("verifymobile")
     * is a third, separate path.
     */
    public static final String CHECK_MOBILE = API_URL + "check_mobile";
    public static final String CHECK_MOBILE_URL = API_URL + "check_mobile_url";
    /**
     * CHECK_REMITTER ("check_remitter") and checkRemitterUrl ("checkremitterurl") differ in
     * underscores and suffix, so they reach different segments.
     */
    public static final String CHECK_REMITTER = API_URL + "check_remitter";
    public static final String CHECK_TRANSACTION = API_URL + "check_transaction";
    public static final String CIRCLE_SETTINGS = API_URL + "circle_settings";
    public static final String CREATE_ORDER = API_URL + "create_order";
    public static final String CREATE_PAYMENT_ORDER = API_URL + "create_payment_order";
    public static final String CREATE_VPA = API_URL + "create_vpa";
    public static final String CUSTOMER_BANKS = API_URL + "customer_banks";
    public static final String CUSTOMER_PROFILE = API_URL + "customer_profile";
    public static final String CUSTOMER_SUPPORT = API_URL + "customer_support";
    public static final String DELETE_ADDRESS = API_URL + "delete_address";
    public static final String DELETE_AEPS_BENEFICIARY = API_URL + "delete_aeps_beneficiary";
    public static final String DELETE_BENEFICIARY = API_URL + "delete_beneficiary";
    public static final String DELIVERY_CHARGES_URL = API_URL + "delivery_charges_url";
    public static final String DEPOSIT_COUNT = API_URL + "deposit_count";
    public static final String DEPOSIT_HISTORY = API_URL + "deposit_history";
    public static final String DETAILS_URL = API_URL + "details_url";
    public static final String DISPUTE_LIST = API_URL + "dispute_list";
    /**
     * The DMT_ names share a prefix in text only. Each is its own segment directly under API_URL,
     * for example DMT_TRANSFER is API_URL plus "dmt_transfer". FUND_TRANSFER_DMT is a separate
     * path and is not among them.
     */
    public static final String DMT_CHARGES = API_URL + "dmt_charges";
    public static final String DMT_MEMBER_LIST = API_URL + "dmt_member_list";
    public static final String DMT_MODES = API_URL + "dmt_modes";
    public static final String DMT_RESEND_OTP = API_URL + "dmt_resend_otp";
    public static final String DMT_SENDER_REGISTRATION = API_URL + "dmt_sender_registration";
    public static final String DMT_TRANSACTION_COUNT = API_URL + "dmt_transaction_count";
    public static final String DMT_TRANSACTION_HISTORY = API_URL + "dmt_transaction_history";
    public static final String DMT_TRANSACTION_LIST = API_URL + "dmt_transaction_list";
    public static final String DMT_TRANSFER = API_URL + "dmt_transfer";
    public static final String DMT_VERIFY_OTP = API_URL + "dmt_verify_otp";
    public static final String DMT_VERIFY_SENDER = API_URL + "dmt_verify_sender";
    public static final String DMT_WALLET_SUMMARY = API_URL + "dmt_wallet_summary";
    public static final String DTH_COMMISSION = API_URL + "dth_commission";
    public static final String DTH_CUSTOMER_CARE = API_URL + "dth_customer_care";
    public static final String DTH_CUSTOMER_INFO = API_URL + "dth_customer_info";
    public static final String DTH_HEAVY_REFRESH = API_URL + "dth_heavy_refresh";
    /**
     * DTH_OPERATORS ("dth_operators") and dthOperators ("dthoperators") differ only by the
     * underscore, yet they are two paths. The same holds for DTH_CUSTOMER_INFO beside
     * dthCustomerInfoUrl, which also adds "url".
     */
    public static final String DTH_OPERATORS = API_URL + "dth_operators";
    public static final String DTH_OPERATOR_CHECK = API_URL + "dth_operator_check";
    public static final String DTH_PACKAGE_CHANNELS = API_URL + "dth_package_channels";
    public static final String DTH_PLAN_IMAGE = API_URL + "dth_plan_image";
    public static final String DTH_RECHARGE = API_URL + "dth_recharge";
    public static final String ECOMMERCE_CATEGORIES = API_URL + "ecommerce_categories";
    public static final String ECOMMERCE_PRODUCTS = API_URL + "ecommerce_products";
    public static final String ECOMMERCE_SLIDER = API_URL + "ecommerce_slider";
    /**
     * The EKO_ names are three independent segments. Like every endpoint here, each hangs directly
     * off API_URL.
     */
    public static final String EKO_RECIPIENTS = API_URL + "eko_recipients";
    public static final String EKO_RESEND_OTP = API_URL + "eko_resend_otp";
    public static final String EKO_VERIFY_OTP = API_URL + "eko_verify_otp";
    /**
     * EKYC_SEND_OTP, EKYC_UPDATE and EKYC_VERIFY_OTP use underscores, while ekycVerify and
     * ekycVerifyOtp in the camel-case block do not. EKYC_VERIFY_OTP ("ekyc_verify_otp") and
     * ekycVerifyOtp ("ekycverifyotp") are therefore two paths.
     */
    public static final String EKYC_SEND_OTP = API_URL + "ekyc_send_otp";
    public static final String EKYC_UPDATE = API_URL + "ekyc_update";
    public static final String EKYC_VERIFY_OTP = API_URL + "ekyc_verify_otp";
    public static final String ELECTRICITY_BILL_PAYMENT = API_URL + "electricity_bill_payment";
    public static final String ELECTRICITY_OPERATORS = API_URL + "electricity_operators";
    public static final String FASTAG_BILL_INFO = API_URL + "fastag_bill_info";
    public static final String FASTAG_OPERATORS = API_URL + "fastag_operators";
    public static final String FASTAG_RECHARGE = API_URL + "fastag_recharge";
    /**
     * FETCH_BANKS, FROM_BANKS, TO_BANKS, CUSTOMER_BANKS and OFFLINE_TRANSFER_BANKS are five
     * separate segments, despite the shared word.
     */
    public static final String FETCH_BANKS = API_URL + "fetch_banks";
    public static final String FETCH_BENEFICIARIES = API_URL + "fetch_beneficiaries";
    public static final String FETCH_BILL = API_URL + "fetch_bill";
    public static final String FETCH_UNIT_PRICE = API_URL + "fetch_unit_price";
    public static final String FIND_RETAILER = API_URL + "find_retailer";
    public static final String FIREBASE_TOKEN_URL = API_URL + "firebase_token_url";
    public static final String FORGOT_PIN = API_URL + "forgot_pin";
    public static final String FROM_BANKS = API_URL + "from_banks";
    public static final String FUND_LOCK = API_URL + "fund_lock";
    public static final String FUND_REQUEST_LOCK = API_URL + "fund_request_lock";
    public static final String FUND_REQUEST_SUMMARY = API_URL + "fund_request_summary";
    public static final String FUND_TRANSFER = API_URL + "fund_transfer";
    public static final String FUND_TRANSFER_DMT = API_URL + "fund_transfer_dmt";
    public static final String GAS_OPERATORS = API_URL + "gas_operators";
    public static final String GAS_RECHARGE = API_URL + "gas_recharge";
    public static final String GATEWAY_SETTINGS = API_URL + "gateway_settings";
    public static final String GET_BANK_LIST = API_URL + "get_bank_list";
    public static final String GET_BENEFICIARIES = API_URL + "get_beneficiaries";
    public static final String GET_OFFERS = API_URL + "get_offers";
    /**
     * GET_PAYMENT_SETTINGS, PAYMENT_SETTINGS and paymentSettings give three paths:
     * "get_payment_settings", "payment_settings" and "paymentsettings".
     */
    public static final String GET_PAYMENT_SETTINGS = API_URL + "get_payment_settings";
    public static final String GET_RECENT_RECHARGE = API_URL + "get_recent_recharge";
    public static final String GIFT_VOUCHER_OPERATORS_URL = API_URL + "gift_voucher_operators_url";
    public static final String GIFT_VOUCHER_RECHARGE_URL = API_URL + "gift_voucher_recharge_url";
    public static final String GOOGLE_LOGIN = API_URL + "google_login";
    public static final String GOOGLE_PLAY_RECHARGE = API_URL + "google_play_recharge";
    /**
     * The GP_ names are independent segments. GP_VERIFY_BENEFICIARY is distinct from
     * VERIFY_BENEFICIARY and from VERIFY_BENEFICIARY_OTP.
     */
    public static final String GP_BENEFICIARIES = API_URL + "gp_beneficiaries";
    public static final String GP_BENEFICIARY_STATUS = API_URL + "gp_beneficiary_status";
    public static final String GP_MONEY_TRANSFER = API_URL + "gp_money_transfer";
    public static final String GP_SENDER_REGISTRATION = API_URL + "gp_sender_registration";
    public static final String GP_TRANSFER_CHARGES = API_URL + "gp_transfer_charges";
    public static final String GP_TRANSFER_MODES = API_URL + "gp_transfer_modes";
    public static final String GP_VERIFY_BENEFICIARY = API_URL + "gp_verify_beneficiary";
    public static final String HEAVY_REFRESH = API_URL + "heavy_refresh";
    public static final String HEAVY_REFRESH_OPERATORS = API_URL + "heavy_refresh_operators";
    /**
     * The INST_PAY_ names keep the underscore between "inst" and "pay" in their paths, for example
     * "inst_pay_transfer".
     */
    public static final String INST_PAY_BANK_LIST = API_URL + "inst_pay_bank_list";
    public static final String INST_PAY_CHARGES = API_URL + "inst_pay_charges";
    public static final String INST_PAY_SEND_OTP = API_URL + "inst_pay_send_otp";
    public static final String INST_PAY_TRANSFER = API_URL + "inst_pay_transfer";
    public static final String INSURANCE_INFO = API_URL + "insurance_info";
    public static final String INSURANCE_RECHARGE_SUBMIT = API_URL + "insurance_recharge_submit";
    public static final String INTERNAL_PAYMENT_TRANSFER_REPORT = API_URL + "internal_payment_transfer_report";
    public static final String INTERNAL_TRANSFER_URL = API_URL + "internal_transfer_url";
    public static final String ITEM_COUNT_URL = API_URL + "item_count_url";
    public static final String LOAN_OPERATORS = API_URL + "loan_operators";
    public static final String LOAN_PAYMENT = API_URL + "loan_payment";
    public static final String MATM_CREDENTIALS_URL = API_URL + "matm_credentials_url";
    public static final String MEMBER_DETAILS = API_URL + "member_details";
    public static final String MEMBER_HISTORY = API_URL + "member_history";
    public static final String MEMBER_LIST = API_URL + "member_list";
    public static final String MEMBER_PROFIT_REPORT = API_URL + "member_profit_report";
    public static final String MEMBER_SEARCH = API_URL + "member_search";
    public static final String MEMBER_TRANSACTION_HISTORY = API_URL + "member_transaction_history";
    public static final String MEMBER_WALLET_TOPUP = API_URL + "member_wallet_topup";
    public static final String METRO_OPERATORS = API_URL + "metro_operators";
    public static final String METRO_RECHARGE = API_URL + "metro_recharge";
    public static final String MOBILE_PLANS = API_URL + "mobile_plans";
    public static final String MONEY_TRANSFER_BALANCE = API_URL + "money_transfer_balance";
    public static final String MY_COMMISSION = API_URL + "my_commission";
    public static final String NETLINK_MONEY_TRANSFER = API_URL + "netlink_money_transfer";
    public static final String NETLINK_SENDER_REGISTRATION = API_URL + "netlink_sender_registration";
    public static final String NETLINK_VERIFY_OTP = API_URL + "netlink_verify_otp";
    public static final String OFFLINE_BANK_TRANSFER = API_URL + "offline_bank_transfer";
    public static final String OFFLINE_BANK_TRANSFER_REPORT = API_URL + "offline_bank_transfer_report";
    public static final String OFFLINE_TRANSFER_BANKS = API_URL + "offline_transfer_banks";
    /**
     * OPERATORS, OPERATOR_LIST, OPERATOR_LIST_URL and operatorListUrl are four paths: "operators",
     * "operator_list", "operator_list_url" and "operatorlisturl". They cannot stand in for one
     * another.
     */
    public static final String OPERATORS = API_URL + "operators";
    public static final String OPERATOR_CHECK = API_URL + "operator_check";
    public static final String OPERATOR_CHECK_SETTING = API_URL + "operator_check_setting";
    public static final String OPERATOR_LIST = API_URL + "operator_list";
    public static final String OPERATOR_LIST_URL = API_URL + "operator_list_url";
    public static final String OPERATOR_LOOKUP = API_URL + "operator_lookup";
    public static final String OPERATOR_PARAMETERS = API_URL + "operator_parameters";
    public static final String ORDERS = API_URL + "orders";
    public static final String ORDER_ACTION_URL = API_URL + "order_action_url";
    public static final String ORDER_CHARGES = API_URL + "order_charges";
    public static final String ORDER_COUNT = API_URL + "order_count";
    public static final String OTP_SETTINGS = API_URL + "otp_settings";
    public static final String OTT_PLANS = API_URL + "ott_plans";
    public static final String PACKAGE_LIST = API_URL + "package_list";
    public static final String PASSWORD_LOGIN = API_URL + "password_login";
    public static final String PAYEE_DETAILS = API_URL + "payee_details";
    public static final String PAYMENT_LIMITS = API_URL + "payment_limits";
    public static final String PAYMENT_LOG = API_URL + "payment_log";
    public static final String PAYMENT_MODES = API_URL + "payment_modes";
    public static final String PAYMENT_OPTIONS = API_URL + "payment_options";
    public static final String PAYMENT_OPTIONS_URL = API_URL + "payment_options_url";
    public static final String PAYMENT_SETTINGS = API_URL + "payment_settings";
    public static final String PAYTM_INITIATE_TRANSACTION = API_URL + "paytm_initiate_transaction";
    /**
     * PINCODE, PINCODE_DETAILS, PINCODE_DETAILS_URL and PINCODE_URL are four segments. Sorted
     * order puts PINCODE_DETAILS before PINCODE_DETAILS_URL before PINCODE_URL.
     */
    public static final String PINCODE = API_URL + "pincode";
    public static final String PINCODE_DETAILS = API_URL + "pincode_details";
    public static final String PINCODE_DETAILS_URL = API_URL + "pincode_details_url";
    public static final String PINCODE_URL = API_URL + "pincode_url";
    public static final String PLACE_ORDER = API_URL + "place_order";
    public static final String POSTPAID_BILL = API_URL + "postpaid_bill";
    public static final String POSTPAID_OPERATORS = API_URL + "postpaid_operators";
    public static final String PREMIUM_CONDITIONS = API_URL + "premium_conditions";
    public static final String PREPAID_OPERATORS = API_URL + "prepaid_operators";
    public static final String PRODUCTS = API_URL + "products";
    public static final String PRODUCTS_BY_BRAND_URL = API_URL + "products_by_brand_url";
    public static final String PRODUCT_DETAILS_URL = API_URL + "product_details_url";
    public static final String PRODUCT_REVIEW_URL = API_URL + "product_review_url";
    public static final String PROFILE = API_URL + "profile";
    public static final String PROMOCODE_LIST = API_URL + "promocode_list";
    public static final String QR_CODE = API_URL + "qr_code";
    public static final String QR_COLLECTION_CHART_URL = API_URL + "qr_collection_chart_url";
    public static final String QR_COLLECTION_COUNT = API_URL + "qr_collection_count";
    public static final String QR_COLLECTION_REPORT_URL = API_URL + "qr_collection_report_url";
    public static final String RAISE_DISPUTE = API_URL + "raise_dispute";
    public static final String RAZORPAY_ORDER = API_URL + "razorpay_order";
    public static final String RAZORPAY_QR = API_URL + "razorpay_qr";
    public static final String RAZORPAY_VERIFY = API_URL + "razorpay_verify";
    public static final String RAZORPAY_VPA = API_URL + "razorpay_vpa";
    public static final String RECHARGE = API_URL + "recharge";
    public static final String RECHARGE_AMOUNTS = API_URL + "recharge_amounts";
    public static final String RECHARGE_SUMMARY = API_URL + "recharge_summary";
    public static final String RECHARGE_URL = API_URL + "recharge_url";
    /**
     * REFER_AND_EARN ("refer_and_earn") and referAndEarn ("referandearn") are separate paths.
     * REFER_CONSENT, declared further down and used by ConsentRequest, is a third.
     */
    public static final String REFER_AND_EARN = API_URL + "refer_and_earn";
    public static final String REGENERATE_TOKEN = API_URL + "regenerate_token";
    /**
     * REGISTER, REGISTRATION, REGISTER_CUSTOMER and REGISTER_REMITTER are distinct segments, and
     * REMITTER_REGISTER and REMITTER_REGISTRATION below are two more. Word order and suffix are
     * what separate the remitter paths.
     */
    public static final String REGISTER = API_URL + "register";
    public static final String REGISTER_CUSTOMER = API_URL + "register_customer";
    public static final String REGISTER_REMITTER = API_URL + "register_remitter";
    public static final String REGISTER_UTI = API_URL + "register_uti";
    public static final String REGISTRATION = API_URL + "registration";
    public static final String RELATION_LIST_URL = API_URL + "relation_list_url";
    public static final String REMITTER_OTP_VERIFY = API_URL + "remitter_otp_verify";
    public static final String REMITTER_REGISTER = API_URL + "remitter_register";
    public static final String REMITTER_REGISTRATION = API_URL + "remitter_registration";
    public static final String RESEND_EMAIL_OTP = API_URL + "resend_email_otp";
    public static final String RESEND_MOBILE_OTP = API_URL + "resend_mobile_otp";
    public static final String RESEND_OTP = API_URL + "resend_otp";
    public static final String RETAILER_DETAILS = API_URL + "retailer_details";
    public static final String RETAILER_TRANSFER = API_URL + "retailer_transfer";
    public static final String RETURN_PRODUCT_URL = API_URL + "return_product_url";
    public static final String REWARDS = API_URL + "rewards";
    public static final String SEARCH = API_URL + "search";
    public static final String SEND_EMAIL = API_URL + "send_email";
    public static final String SEND_EMAIL_OTP = API_URL + "send_email_otp";
    public static final String SEND_LOGIN_EMAIL_OTP = API_URL + "send_login_email_otp";
    public static final String SEND_OTP = API_URL + "send_otp";
    public static final String SEND_REQUEST = API_URL + "send_request";
    public static final String SERVICE_OPERATORS = API_URL + "service_operators";
    public static final String SERVICE_REQUEST = API_URL + "service_request";
    public static final String SETTINGS_URL = API_URL + "settings_url";
    public static final String SET_NEW_PASSWORD = API_URL + "set_new_password";
    public static final String SET_TOP_BOX_LIST = API_URL + "set_top_box_list";
    public static final String SOCIAL_MEDIA_URL = API_URL + "social_media_url";
    public static final String STATE_LIST = API_URL + "state_list";
    public static final String SUB_CATEGORY_BRANDS = API_URL + "sub_category_brands";
    public static final String SUPPORT_DETAILS = API_URL + "support_details";
    /**
     * The TELDEVIK_ names are standalone segments. TELDEVIK_AEPS_TRANSACTION, declared further
     * down, follows the same pattern but sits outside this sorted block.
     */
    public static final String TELDEVIK_AEPS_ADD_BENEFICIARY = API_URL + "teldevik_aeps_add_beneficiary";
    public static final String TELDEVIK_AEPS_BANK_LIST = API_URL + "teldevik_aeps_bank_list";
    public static final String TELDEVIK_AEPS_BENEFICIARIES = API_URL + "teldevik_aeps_beneficiaries";
    public static final String TELDEVIK_AEPS_SETTLEMENT = API_URL + "teldevik_aeps_settlement";
    public static final String TELDEVIK_UPLOAD = API_URL + "teldevik_upload";
    public static final String TODAYS_SALES_REPORT = API_URL + "todays_sales_report";
    /**
     * TOKEN, REGENERATE_TOKEN, VPA_TOKEN and PUBLIC_TOKEN_ENDPOINT are four different paths. Only
     * the last ends its name in _ENDPOINT, but it is built the same way as the others.
     */
    public static final String TOKEN = API_URL + "token";
    public static final String TOTAL_TEAM_MEMBERS = API_URL + "total_team_members";
    public static final String TO_BANKS = API_URL + "to_banks";
    public static final String TRANSACTION_HISTORY = API_URL + "transaction_history";
    public static final String TRANSACTION_REPORT_URL = API_URL + "transaction_report_url";
    public static final String TRANSFER_REQUEST_URL = API_URL + "transfer_request_url";
    public static final String TRANSFER_TO_ACCOUNT = API_URL + "transfer_to_account";
    public static final String UPDATE_ADDRESS_URL = API_URL + "update_address_url";
    public static final String UPDATE_AEPS_BENEFICIARY = API_URL + "update_aeps_beneficiary";
    public static final String UPDATE_CART_URL = API_URL + "update_cart_url";
    public static final String UPDATE_MEMBER = API_URL + "update_member";
    public static final String UPDATE_PROFILE = API_URL + "update_profile";
    public static final String UPDATE_PROFILE_URL = API_URL + "update_profile_url";
    public static final String UPGRADE_PREMIUM = API_URL + "upgrade_premium";
    public static final String UPI_ACCOUNT_DETAILS = API_URL + "upi_account_details";
    /**
     * The UPI_ names in this block are independent of UPI_PAYMENT_DATA, declared further down.
     * Each is API_URL plus its own lower-case segment.
     */
    public static final String UPI_ADD_MONEY_STATUS = API_URL + "upi_add_money_status";
    public static final String UPI_APPS = API_URL + "upi_apps";
    public static final String UPI_FUND_REQUEST = API_URL + "upi_fund_request";
    public static final String UPI_INTENT_ORDER = API_URL + "upi_intent_order";
    public static final String UPI_REMARK = API_URL + "upi_remark";
    public static final String USER_BALANCE = API_URL + "user_balance";
    public static final String UTILITIES_OPERATORS = API_URL + "utilities_operators";
    public static final String UTILITIES_PAYMENT = API_URL + "utilities_payment";
    /**
     * UTI_COUNT and UTI_HISTORY sort after the UTILITIES_ names because "_" sorts after "L".
     * UTI_STATUS is kept apart at the end of the class.
     */
    public static final String UTI_COUNT = API_URL + "uti_count";
    public static final String UTI_HISTORY = API_URL + "uti_history";
    public static final String VERIFY_ACCOUNT = API_URL + "verify_account";
    public static final String VERIFY_BENEFICIARY = API_URL + "verify_beneficiary";
    public static final String VERIFY_BENEFICIARY_OTP = API_URL + "verify_beneficiary_otp";
    public static final String VERIFY_EMAIL = API_URL + "verify_email";
    /**
     * VERIFY_OTP is one of several separate OTP checks, alongside BENEFICIARY_OTP_VERIFY,
     * REMITTER_OTP_VERIFY, VERIFY_TRANSFER_OTP, DMT_VERIFY_OTP and NETLINK_VERIFY_OTP. Each is its
     * own path.
     */
    public static final String VERIFY_OTP = API_URL + "verify_otp";
    public static final String VERIFY_PAYMENT = API_URL + "verify_payment";
    public static final String VERIFY_PIN = API_URL + "verify_pin";
    public static final String VERIFY_SENDER = API_URL + "verify_sender";
    public static final String VERIFY_TRANSFER_OTP = API_URL + "verify_transfer_otp";
    public static final String VIEW_BILL = API_URL + "view_bill";
    public static final String VIP_NUMBER_LIST = API_URL + "vip_number_list";
    public static final String VPA_DETAILS = API_URL + "vpa_details";
    public static final String VPA_TOKEN = API_URL + "vpa_token";
    public static final String WALLET_SUMMARY = API_URL + "wallet_summary";
    public static final String WATER_BILL_PAYMENT = API_URL + "water_bill_payment";
    public static final String WHATSAPP_SUPPORT_URL = API_URL + "whatsapp_support_url";
    /**
     * WISHLIST ("wishlist"), WISHLIST_URL ("wishlist_url") and wishlistUrl ("wishlisturl") are
     * three paths that differ only by underscore or suffix.
     */
    public static final String WISHLIST = API_URL + "wishlist";
    public static final String WISHLIST_URL = API_URL + "wishlist_url";
    /**
     * The camel-case names run from here in sorted order. Each path is the name in lower case with
     * nothing between the words: aepsMobileUrl gives "aepsmobileurl", and dthWrongRechargeSubmit
     * gives "dthwrongrechargesubmit".
     */
    public static final String aepsMobileUrl = API_URL + "aepsmobileurl";
    public static final String bankAccountOpening = API_URL + "bankaccountopening";
    /**
     * cartUrl ("carturl") and chargesUrl ("chargesurl") have upper-case near-twins, CART_URL and
     * CHARGES_URL ("cart_url", "charges_url"), which are different paths.
     */
    public static final String cartUrl = API_URL + "carturl";
    public static final String chargesUrl = API_URL + "chargesurl";
    public static final String checkRemitterUrl = API_URL + "checkremitterurl";
    public static final String dashboardUrl = API_URL + "dashboardurl";
    public static final String dthCustomerInfoUrl = API_URL + "dthcustomerinfourl";
    public static final String dthOperators = API_URL + "dthoperators";
    public static final String dthPlans = API_URL + "dthplans";
    public static final String dthWrongRechargeCount = API_URL + "dthwrongrechargecount";
    public static final String dthWrongRechargeList = API_URL + "dthwrongrechargelist";
    public static final String dthWrongRechargeSubmit = API_URL + "dthwrongrechargesubmit";
    public static final String ekycVerify = API_URL + "ekycverify";
    public static final String ekycVerifyOtp = API_URL + "ekycverifyotp";
    public static final String mobileRecharge = API_URL + "mobilerecharge";
    public static final String offersUrl = API_URL + "offersurl";
    public static final String operatorListUrl = API_URL + "operatorlisturl";
    public static final String paymentSettings = API_URL + "paymentsettings";
    public static final String plansUrl = API_URL + "plansurl";
    public static final String productListUrl = API_URL + "productlisturl";
    public static final String productUrl = API_URL + "producturl";
    public static final String profileActionUrl = API_URL + "profileactionurl";
    /**
     * profileUrl ("profileurl") differs from PROFILE, UPDATE_PROFILE_URL and profileActionUrl.
     * Each names a separate segment under API_URL.
     */
    public static final String profileUrl = API_URL + "profileurl";
    public static final String referAndEarn = API_URL + "referandearn";
    public static final String referDetailsUrl = API_URL + "referdetailsurl";
    public static final String remitterTransferUrl = API_URL + "remittertransferurl";
    public static final String reviewsUrl = API_URL + "reviewsurl";
    public static final String sendEmailOtp = API_URL + "sendemailotp";
    /**
     * socialLinksUrl ("sociallinksurl") and SOCIAL_MEDIA_URL ("social_media_url") are two distinct
     * paths, despite their similar names.
     */
    public static final String socialLinksUrl = API_URL + "sociallinksurl";
    public static final String submitRequestUrl = API_URL + "submitrequesturl";
    /**
     * supportDetailsUrl ("supportdetailsurl") and SUPPORT_DETAILS ("support_details") differ in
     * underscores and suffix, so they reach different segments.
     */
    public static final String supportDetailsUrl = API_URL + "supportdetailsurl";
    public static final String verifyEmail = API_URL + "verifyemail";
    public static final String verifyMobile = API_URL + "verifymobile";
    public static final String wishlistUrl = API_URL + "wishlisturl";

    /** The user's latest recharges of one service (service_type); read by RecentRechargesRequest. */
    public static final String RECENT_RECHARGES = API_URL + "recent_recharges";
    /** The telecom circles (bare array of circle_id, circle_name); read by AsyncApiRequest. */
    public static final String CIRCLE_LIST = API_URL + "circle_list";

    /**
     * UPI payment data for adding money: a upi:// link to open in a UPI app (type "1") or to show
     * as the retailer's QR code (type "2"). Used by PaymentModesRequest.
     */
    public static final String UPI_PAYMENT_DATA = API_URL + "upi_payment_data";

    /**
     * The Razorpay key id checkout is opened with (reply: razor_key). Used by CheckoutSession.
     */
    public static final String RAZORPAY_KEY = API_URL + "razorpay_key";

    /** Shop: the customer's cart lines (bare JSON array). */
    public static final String CART = API_URL + "cart";
    /** Shop: the number of lines in the customer's cart (bare number). */
    public static final String CART_COUNT = API_URL + "cart_count";
    /** Shop: one order with its products and status history (order_id). */
    public static final String ORDER_DETAILS = API_URL + "order_details";
    /** Shop: the sub-categories of a category (category_id; bare JSON array). */
    public static final String SUB_CATEGORIES = API_URL + "sub_categories";

    /**
     * Sends a UPI collect request for adding money to the retailer's own UPI id (vpa, amount;
     * reply: status, message). Used by CollectPayRequest.
     */
    public static final String COLLECT_PAY_REQUEST = API_URL + "collect_pay_request";

    /** An electricity bill paid from the wallet (ElectricityBill); the reply is not read. */
    public static final String ELECTRICITY_WALLET_PAYMENT = API_URL + "electricity_wallet_payment";
    /** A landline bill paid from the wallet (LandlineBillConfirm); the reply is not read. */
    public static final String LANDLINE_RECHARGE = API_URL + "landline_recharge";


    /**
     * Which money-transfer services (DMT, AEPS, micro ATM) the retailer has already asked to have
     * activated (dmt, aeps, matm: "1" when asked). Used by MoneyTransferCheckRequest.
     */
    public static final String ACTIVATION_REQUEST_STATUS = API_URL + "activation_request_status";
    /**
     * What a distributor may do for its members (credit, debit, create_package, edit_package,
     * dmt_credit, dmt_debit: "1" when allowed). Used by ServiceFlagsRequest.
     */
    public static final String MEMBER_PERMISSIONS = API_URL + "member_permissions";
    /** The state of the retailer's AEPS onboarding (status, message). Used by ConsentRequest. */
    public static final String AEPS_ONBOARD_STATUS = API_URL + "aeps_onboard_status";
    /** Records that the retailer agrees to the refer-and-earn terms (status, message). Used by ConsentRequest. */
    public static final String REFER_CONSENT = API_URL + "refer_consent";

    /**
     * An InstantPay AEPS transaction (aadhaar_number, mobile_number, bank_id, amount, service_type,
     * pid_data; reply: status "1" success / "3" pending / else failed, message, rrn?, txn_id?,
     * order_id?, balance?, commission?). Used by AEPSActivity.
     */
    public static final String AEPS_TRANSACTION = API_URL + "aeps_transaction";
    /** A Teldevik AEPS transaction; same fields and reply as AEPS_TRANSACTION. Used by TeldevikAEPSActivity. */
    public static final String TELDEVIK_AEPS_TRANSACTION = API_URL + "teldevik_aeps_transaction";

    /**
     * UTI_STATUS stands apart from UTI_COUNT and UTI_HISTORY in the sorted block, and its path is
     * "uti_status". Like every endpoint in the class, it has no trailing slash.
     */
    public static final String UTI_STATUS = API_URL + "uti_status";


    /**
     * A distributor creates a commission package for one member type (package_name, customer_type
     * "6" customer / "5" retailer / "4" distributor; reply: status, message). Used by CreatePackage.
     */
    public static final String CREATE_PACKAGE = API_URL + "create_package";
    /** Renames one of the distributor's packages (package_id, package_name; reply: status, message). Used by CreatePackage. */
    public static final String RENAME_PACKAGE = API_URL + "rename_package";
    /**
     * The commission of each operator in one package (package_id; reply: bare array of
     * {operator_id, operator_name, service, commission_surcharge, is_flat_percent}). Used by EditPackage.
     */
    public static final String PACKAGE_COMMISSION = API_URL + "package_commission";
    /**
     * Saves a package's commissions (package_id, commissions: JSON array of {operator_id,
     * commission_surcharge}; reply: status, message). Used by EditPackage.
     */
    public static final String UPDATE_PACKAGE_COMMISSION = API_URL + "update_package_commission";

    /**
     * The direct downline of one member (id; reply: bare array of customer_id,
     * customer_display_id, first_name, last_name). Used by DownlineRequest.
     */
    public static final String DOWNLINE = API_URL + "downline";
    /**
     * The retailer's recharge totals (reply: commission, and today, yesterday, this_month and
     * last_month, each {amount, count}). Used by RechargeSummaryRequest.
     */
    public static final String RECHARGE_REPORT = API_URL + "recharge_report";


    /**
     * Wallet credits and debits between the distributor and its members from from_date to to_date
     * (yyyy-MM-dd, blank for no bound); self "1" asks for those made to the signed-in account
     * instead. Reply: bare array of {created_at, amount, status ("1" credit, else debit), name,
     * customer_display_id, txn_id, remark}. Used by MemberCreditDebit.
     */
    public static final String MEMBER_CREDIT_DEBIT_REPORT = API_URL + "member_credit_debit_report";

    /**
     * DTH packages of an operator for the Adis DTH plans screen: operator_id, zone ("131" rest of
     * India, "132" South India). Reply: {status "1", data [{packageid, packagename,
     * package_language, description, amount, amount_3, amount_6, amount_12, category}]} or
     * {status, message}. Used by AdisDTHPlansActivity.
     */
    public static final String ADIS_DTH_PLANS = API_URL + "adis_dth_plans";
}

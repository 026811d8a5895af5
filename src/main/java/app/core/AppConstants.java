package app.core;

/**
 * App-wide settings: the request security token, the payload key, and the addresses of images,
 * documents and web pages, which all live on the backend named by ApiUrls.BASE_URL.
 */
public final class AppConstants {
    public static final String SECURITY_TOKEN = "SR-APP-2020";
    /** Key of the AES payload encryption (16, 24 or 32 chars, see HexText.isValidAesKeyLength). */
    public static final String ENCRYPTION_KEY = "ShreeRechargeApiPayloadKey2020!#";

    public static final String SLIDER_BASE_URL = ApiUrls.IMAGE_BASE_URL + "slider/";
    public static final String PHOTO_BASE_URL = ApiUrls.IMAGE_BASE_URL + "profile/";
    public static final String DOCUMENT_BASE_URL = ApiUrls.BASE_URL + "documents/";
    public static final String FETCH_FILE_URL = ApiUrls.BASE_URL + "files/";
    public static final String CERTIFICATE_IMAGE_URL = ApiUrls.BASE_URL + "certificate";
    public static final String TERMS_URL = ApiUrls.BASE_URL + "terms";
    public static final String PRIVACY_POLICY_URL = ApiUrls.BASE_URL + "privacy";
    public static final String LINK_DOMAIN_PREFIX = ApiUrls.BASE_URL + "refer";

    /** Commission types, compared with a package's "type". */
    public static final Integer PERCENT_TYPE = 1;
    public static final Integer FLAT_TYPE = 2;

    /**
     * Which mobile recharge screens this build uses: false for recharge/MobileActivity, true for
     * the Adis screens (recharge/adisrecharge/AdisMobileActivity), opened after an operator is
     * picked on the home screen's service tiles (SelectOperator).
     */
    public static Boolean ADIS_RECHARGE = false;
}

package app.core;

/**
 * Severity of a message shown to the user (the type argument of AppUtils.showToast). Never
 * compared with what the backend sends.
 */
public final class ResultCodes {
    public static final Integer SUCCESS = 1;
    public static final Integer ERROR = 2;
    public static final Integer WARNING = 3;
    public static final Integer INFO = 4;

    public static final Integer success = SUCCESS;
    public static final Integer error = ERROR;
    public static final Integer warning = WARNING;
    public static final Integer code = INFO;
    public static final Integer DEFAULT_CODE = INFO;
    public static final Integer NOTICE = INFO;
    public static final Integer INFO_TYPE = INFO;
    public static final Integer COMING_SOON = INFO;
    public static final Integer KYC_VIEW = INFO;
    public static final Integer kycView = INFO;
    public static final Integer NOT_ASSIGNED = WARNING;
    public static final Integer SERVICE_NOT_ACTIVE = WARNING;
    public static final Integer PENDING = WARNING;
    public static final Integer WARNING_COLOR = WARNING;
    public static final Integer DUPLICATE = WARNING;
    public static final Integer FAILED = ERROR;
    public static final Integer FAILURE = ERROR;
    public static final Integer GENERAL_ERROR = ERROR;
    public static final Integer EXCEPTION = ERROR;
    public static final Integer ERROR_TYPE = ERROR;
    public static final Integer ERROR_COLOR = ERROR;
    public static final Integer PROFILE_UPDATE_FAILED = ERROR;
    public static final Integer updateFailed = ERROR;
    public static final Integer SUCCESS_COLOR = SUCCESS;
    public static final Integer PROFILE_UPDATED = SUCCESS;
    public static final Integer updateSuccess = SUCCESS;
}

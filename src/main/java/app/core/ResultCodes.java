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
}

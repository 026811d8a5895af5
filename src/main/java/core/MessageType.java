package core;

import app.core.ResultCodes;

/**
 * Severity of a toast or message the screens show; the same values as ResultCodes.
 */
public final class MessageType {
    public static final Integer ERROR = ResultCodes.ERROR;
    public static final Integer WARNING = ResultCodes.WARNING;
    public static final Integer INFO = ResultCodes.INFO;
}

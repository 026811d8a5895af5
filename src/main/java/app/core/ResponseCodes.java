/*
 * Pairs of integer START and END constants for success, failure, pending, cancel and timeout. In
 * each pair, END is greater than START.
 */
package app.core;

public final class ResponseCodes {
    public static final Integer SUCCESS_START = 201;
    public static final Integer SUCCESS_END = 202;
    public static final Integer FAILURE_START = 72;
    public static final Integer FAILURE_END = 73;
    public static final Integer PENDING_START = 216;
    public static final Integer PENDING_END = 217;
    public static final Integer CANCEL_START = 271;
    public static final Integer CANCEL_END = 272;
    public static final Integer TIMEOUT_START = 273;
    public static final Integer TIMEOUT_END = 277;
}

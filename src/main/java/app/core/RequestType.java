package app.core;

public final class RequestType {

    public static final Integer TYPE_ONE = 1;
    public static final Integer TYPE_TWO = 2;
    public static final Integer TYPE_THREE = 3;


    /** Stages of a raised request such as a dispute, in the order it goes through them. */
    public static final Integer PENDING = 1;
    public static final Integer PROCESSING = 2;
    public static final Integer PROCESSED = 3;
}

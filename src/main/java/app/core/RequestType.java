package app.core;

public final class RequestType {

    public static final Integer TYPE_ONE = 1;
    public static final Integer TYPE_TWO = 2;
    public static final Integer TYPE_THREE = 3;

}

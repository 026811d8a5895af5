package shop;

/**
 * What a count request (ApiUrls.ORDER_COUNT) counts, sent as its "type" field.
 */
public final class RequestType {

    public static final Integer ORDERS = 1;
}

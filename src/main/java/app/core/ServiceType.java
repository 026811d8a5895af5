/*
 * Holds three Integer service codes: SERVICE_ONE is 1, SERVICE_TWO is 2 and SERVICE_SIX is 6.
 */
package app.core;

public final class ServiceType {
    public static final Integer SERVICE_ONE = 1, SERVICE_TWO = 2, SERVICE_SIX = 6;
}

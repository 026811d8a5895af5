package app.core;

/**
 * What the extra field of an electricity provider asks for, as the backend sends it in the
 * provider's "validator2" value (compared by string form). "0" means the provider needs no extra
 * field.
 */
public final class ElectricityParameterType {
    public static final Integer SUBDIVISION = 1;
    public static final Integer CYCLE_NUMBER = 2;
    public static final Integer BILLING_UNIT = 3;
    public static final Integer ACCOUNT_NUMBER = 4;
    public static final Integer CITY = 5;
    public static final Integer OPTIONAL = 6;
}

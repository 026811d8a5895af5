package app.core;

/**
 * A recharge screen that offers a call to the selected operator's customer care (AdisDTHActivity,
 * AdisMobileActivity): it gets the number once it is known.
 */
public interface CustomerCareListener {

    /** The customer care number of the selected operator; "" when it has none. */
    void setCustomerCareNumber(String number);
}

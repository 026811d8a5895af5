package core;

/**
 * A recharge screen that shows a call button for the chosen operator's customer care. The number
 * arrives from WalletBalanceRequest's customer-care request ("" when the operator has none).
 */
public interface CustomerCareListener {

    void onCustomerCareNumber(String number);
}

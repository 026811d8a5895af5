package com.fennotro.payment_gateway.payumoney;

/**
 * Receives the PayU payment parameters the server computed for one payment: the key, whether it
 * is the production gateway, the success and failure addresses (web and SDK), the PayU base
 * address, the payment hash and its name, the merchant key and the transaction id.
 */
public interface GetPaymentParamsListener {
    void onPaymentParamsListener(String key, Boolean production, String surl, String furl, String sdkSUrnl, String sdkFUrnl, String payuBaseUrl, String sdkHash, String sdkHashName, String merchantKey, String txnId);
}

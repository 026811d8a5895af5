package psa;

import listener.UtiStatusListener;

/**
 * Receives the retailer's UTI PSA details: the registration status, the PSA id and the numbers of
 * coupon hard copies still pending and already submitted. It is fed by UtiStatusRequest, whose
 * reply carries the same four values.
 */
public interface PsaDetailsListener extends UtiStatusListener {

    void showPsaDetails(String status, String psaId, String pendingRequests, String confirmedRequests);

    /** The status reply's third and fourth values are the pending and submitted hard copies. */
    @Override
    default void onUtiStatus(String status, String psaId, String regCheck, String bloodCheck) {
        showPsaDetails(status, psaId, regCheck, bloodCheck);
    }
}

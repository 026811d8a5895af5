package listener;

/**
 * Receives the retailer's UTI PSA registration status.
 */
public interface UtiStatusListener {
    void onUtiStatus(String status, String psaId, String regCheck, String bloodCheck);
}

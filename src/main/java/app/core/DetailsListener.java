package app.core;

public interface DetailsListener {
    /**
     * The Eko AEPS launch details: the secret key and its timestamp, the developer key, initiator
     * id, callback url, user code and initiator logo url.
     */
    void onDetailsReady(String secretKey, String secretKeyTimestamp, String developerKey, String initiatorId, String callbackUrl, String userCode, String initiatorLogoUrl);
}

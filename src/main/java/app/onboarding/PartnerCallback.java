package app.onboarding;

/**
 * Receives the partner credentials (partner id, key or token, merchant or customer code) needed
 * to start a money-transfer/AEPS/micro-ATM provider's onboarding or SDK for the current user.
 */
public interface PartnerCallback {

    /** Starts the provider's onboarding or SDK with the credentials. */
    void startOnboarding(String partnerId, String apiKey, String merchantCode);
}

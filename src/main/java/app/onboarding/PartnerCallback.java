package app.onboarding;

/**
 * Receives the partner credentials (partner id, key or token, merchant or customer code) needed
 * to start a money-transfer/AEPS/micro-ATM provider's onboarding or SDK for the current user.
 * The response parser delivers them as onPartnerLogin; the screens take them under the name they
 * override, so each name hands the values on to the next.
 */
public interface PartnerCallback {

    default void onPartnerLogin(String partnerId, String apiKey, String merchantCode) {
        onPartnerResult(partnerId, apiKey, merchantCode);
    }

    default void onPartnerResult(String partnerId, String apiKey, String merchantCode) {
        startOnboarding(partnerId, apiKey, merchantCode);
    }

    /**
     * Starts the provider's onboarding. A screen that only uses the credentials for something
     * else overrides onPartnerResult instead and leaves this empty.
     */
    default void startOnboarding(String partnerId, String apiKey, String merchantCode) {
    }
}

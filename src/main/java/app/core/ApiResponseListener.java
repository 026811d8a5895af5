/*
 * Callback an ApiCall reports to: decrypted reply text, or empty text with error true.
 */
package app.core;

public interface ApiResponseListener {
    public void onResult(String result, boolean error);
}

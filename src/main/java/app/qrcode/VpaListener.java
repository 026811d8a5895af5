/*
 * Callback that receives a VPA string once one is available.
 */
package app.qrcode;

public interface VpaListener {
    void onVpaReceived(String vpa);
}

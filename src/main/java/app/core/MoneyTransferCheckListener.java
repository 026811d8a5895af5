/*
 * Lets an implementer receive three boolean flags together through one callback.
 */
package app.core;

public interface MoneyTransferCheckListener {
    void onFlagsChanged(boolean dmt, boolean aeps, boolean matm);
}

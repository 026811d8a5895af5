/*
 * A callback that receives three limit and flag values in one call.
 */
package device;

public interface ValueListener {

    /**
     * The Boolean and Double arguments are boxed, so they may be null.
     */
    void onValue(int beneficiaryLimit, Boolean upiEnabled,
                 Double settlementLimit);

}

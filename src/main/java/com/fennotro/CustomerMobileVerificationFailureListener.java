/*
 * Prints the stack trace of a failed dynamic-link lookup; no other action is taken.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class CustomerMobileVerificationFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e)
    {
        e.printStackTrace();
    }
}

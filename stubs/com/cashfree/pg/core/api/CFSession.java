// Stand-in for the Cashfree SDK's payment session (com.cashfree.pg.core.api.CFSession), which is not
// available here: only the environment a session is made for, the one member the app names.
package com.cashfree.pg.core.api;

public final class CFSession {

    /** Which Cashfree server a session talks to. */
    public enum Environment {
        SANDBOX,
        PRODUCTION
    }
}

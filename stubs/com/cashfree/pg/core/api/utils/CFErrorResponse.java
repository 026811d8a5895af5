// Stand-in for the Cashfree SDK's checkout error (not available here): the app only names the type,
// in its checkout callback.
package com.cashfree.pg.core.api.utils;

public final class CFErrorResponse {
}

package com.fennotro;

public final class CustomerMobileVerificationFailureListener implements o7.d_2 {
    @Override
    public final void e(Exception e)
    {
        e.printStackTrace();
    }
}

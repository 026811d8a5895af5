package com.fennotro;

import o7.OnFailureListener;

public final class CustomerRegistrationFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}

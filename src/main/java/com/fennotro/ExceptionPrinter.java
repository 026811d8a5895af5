package com.fennotro;

import tasks.FailureListener;

/**
 * Update-info failures are only logged. No message or retry follows.
 */
public final class ExceptionPrinter implements FailureListener {

    @Override
    public final void onFailure(Exception exception) {
        exception.printStackTrace();
    }
}

/*
 * Play Core task failure listener that only prints the exception's stack trace.
 */
package com.fennotro;

import com.google.android.play.core.tasks.OnFailureListener;


public final class ExceptionPrinter implements OnFailureListener {

    @Override
    public final void onFailure(Exception exception) {
        exception.printStackTrace();
    }
}

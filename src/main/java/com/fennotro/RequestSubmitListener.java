/*
 * Dialog action that dismisses the dialog, sends a request to the submit-request URL through
 * ApiCall, passing HomeActivity for three of its arguments, then calls AppUtils.refresh on the
 * activity.
 */
package com.fennotro;

import app.core.ApiUrls;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.AppUtils;
import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class RequestSubmitListener implements BaseDialog.DialogActionListener {
    public final HomeActivity homeActivity;

    public RequestSubmitListener(HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
        // The request carries no parameters; the map stays empty.
        HashMap<String, String> request = new HashMap<>();
        new ApiCall(homeActivity, homeActivity, ApiUrls.submitRequestUrl, request, homeActivity, Boolean.TRUE).send();
        // Runs as soon as send() returns.
        AppUtils.refresh(homeActivity);
    }
}

package com.fennotro;

import app.core.ApiRequest;
import app.core.ApiUrls;
import app.core.Utils;

import java.util.HashMap;

/**
 * Dialog action that posts to submitRequestUrl and then refreshes HomeActivity.
 */
public final class RequestSubmitListener implements uf.c_2.a_2 {
    public final HomeActivity homeActivity;

    public RequestSubmitListener(HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void a(vf.a_2 dialog) {
        ((uf.c_2) dialog).a();
        // The map stays empty, so the request carries no parameters.
        HashMap<String, String> request = new HashMap<>();
        new ApiRequest(homeActivity, homeActivity, ApiUrls.submitRequestUrl, request, homeActivity, Boolean.TRUE).send();
        // Runs right after send() returns.
        Utils.refresh(homeActivity);
    }
}

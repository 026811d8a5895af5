package com.fennotro.money_transfer.aeps.teldevik;

import app.core.VolleyErrors;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.ApiUrls;

/**
 * On a network or server error, closes the progress dialog and passes the error to VolleyErrors
 * under ERROR_TAG. The screen stays open for another try.
 */
public final class UploadErrorListener implements Response.ErrorListener {

    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialogHolder;

    @Override
    public final void onErrorResponse(VolleyError error) {
        TeldevikAEPSUploadDocuments.ProgressDialogHolder.dismissDialog(progressDialogHolder);
        VolleyErrors.showVolleyError(progressDialogHolder.activity, error, ApiUrls.ERROR_TAG);
    }

    public UploadErrorListener(TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialogHolder) {
        this.progressDialogHolder = progressDialogHolder;
    }
}

/*
 * Bundles a name, an integer code and a dialog action callback into one mutable value; all fields
 * stay public and can be reassigned.
 */
package app.request;

import app.dialog.ConfirmDialog;

public final class RequestConfig {
    public String name;
    public int code;
    public ConfirmDialog.DialogActionListener callback;

    public RequestConfig(String name, int code, ConfirmDialog.DialogActionListener callback) {
        this.name = name;
        this.code = code;
        this.callback = callback;
    }
}

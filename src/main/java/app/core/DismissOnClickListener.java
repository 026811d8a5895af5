/*
 * A click listener that dismisses the one dialog it holds each time the bound view is clicked.
 */
package app.core;

import android.view.View;

import com.fennotro.data.Application;

public final class DismissOnClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.b_2 dialog;

    public DismissOnClickListener(Application application, androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

}

/*
 * Click handler that reads the given TextView's text, trims it, and passes it to
 * HomeActivity.openWhatsAppChat; the clicked view itself is ignored.
 */
package com.fennotro;

import android.view.View;
import android.widget.TextView;

public final class CopyTextClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;
    public final TextView textView;

    public CopyTextClickListener(HomeActivity activity, TextView textView) {
        this.homeActivity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        // Trimming drops surrounding spaces and line breaks, and an empty view yields an empty
        // string, which is still passed on.
        String stringText = textView.getText().toString().trim();
        HomeActivity activity = this.homeActivity;
        activity.openWhatsAppChat(stringText);
    }
}

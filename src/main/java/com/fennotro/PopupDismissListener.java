/*
 * Click listener that dismisses the PopupWindow passed to its constructor; HomeActivity attaches
 * it to the home popup's close icon.
 */
package com.fennotro;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupDismissListener implements View.OnClickListener {

    public final PopupWindow popupWindow;

    public PopupDismissListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        popupWindow.dismiss();
    }
}

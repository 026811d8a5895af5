/*
 * Click handler that dismisses the PopupWindow it was built with, whichever view was clicked.
 */
package com.fennotro;

import android.view.View;
import android.widget.PopupWindow;

public final class DismissPopupClickListener implements View.OnClickListener {
    public final PopupWindow popupWindow;

    public DismissPopupClickListener(PopupWindow window) {
        this.popupWindow = window;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
    }
}

/*
 * Shows the popup menu it was built with whenever the bound view is clicked. The same menu is
 * shown on every click.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupMenu;

public final class PopupMenuOpenClickListener implements View.OnClickListener {

    public final PopupMenu productSizeMenu;

    public PopupMenuOpenClickListener(PopupMenu productSizeMenu) {
        this.productSizeMenu = productSizeMenu;
    }

    @Override
    public final void onClick(View v) {
        productSizeMenu.show();
    }
}

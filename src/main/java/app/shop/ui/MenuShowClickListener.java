/*
 * Click listener that opens its PopupMenu; ProductListAdapter sets it on each card's variant
 * label.
 */
package app.shop.ui;

import android.view.View;
import android.widget.PopupMenu;

public final class MenuShowClickListener implements View.OnClickListener {

    public final PopupMenu menu;

    public MenuShowClickListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.show();
    }
}

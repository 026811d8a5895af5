package app.shop.ui;

import android.view.View;
import android.widget.PopupMenu;

/**
 * Opens the given popup on any click of its view.
 */
public final class MenuShowClickListener2 implements View.OnClickListener {
    public final PopupMenu menu;

    public MenuShowClickListener2(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.show();
    }
}

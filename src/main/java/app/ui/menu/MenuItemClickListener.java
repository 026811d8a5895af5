package app.ui.menu;

import android.view.MenuItem;
import android.view.View;

import com.arlib.floatingsearchview.util.view.MenuView;

/**
 * Each listener is bound to one menu item and reports only that item on click.
 */
public final class MenuItemClickListener implements View.OnClickListener {
    public final MenuView menuView;
    public final MenuItem menuItem;

    public MenuItemClickListener(MenuView menuView, MenuItem menuItem) {
        this.menuView = menuView;
        this.menuItem = menuItem;
    }

    @Override
    public final void onClick(View view) {
        MenuView menuView = this.menuView;
        // Does nothing when the view has no callback in r; otherwise hands it this listener's
        // item.
        androidx.appcompat.view.menu.e_2.a_2 callback = menuView.r;
        if (callback != null) {
            callback.a(menuView.f, this.menuItem);
        }
    }
}

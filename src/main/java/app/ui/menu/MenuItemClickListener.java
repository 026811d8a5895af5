/*
 * Forwards a click on one menu item view to the menu view's callback, reaching the view's private
 * callback and menu builder by reflection.
 */
package app.ui.menu;

import android.view.MenuItem;
import android.view.View;

import com.arlib.floatingsearchview.util.view.MenuView;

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
        // Does nothing when the view has no menu callback; otherwise hands it this listener's
        // item. The view keeps its callback and menu in private fields.
        try {
            // These names must match the view's private fields; if either is missing or
            // unreadable, the exception is printed and the click does nothing.
            java.lang.reflect.Field callbackField = MenuView.class.getDeclaredField("mMenuCallback");
            java.lang.reflect.Field menuField = MenuView.class.getDeclaredField("mMenuBuilder");
            // setAccessible is needed because both fields are private; without it, get throws
            // IllegalAccessException.
            callbackField.setAccessible(true);
            menuField.setAccessible(true);
            android.support.v7.view.menu.MenuBuilder.Callback callback = (android.support.v7.view.menu.MenuBuilder.Callback) callbackField.get(menuView);
            if (callback != null) {
                callback.onMenuItemSelected((android.support.v7.view.menu.MenuBuilder) menuField.get(menuView), this.menuItem);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}

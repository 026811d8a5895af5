/*
 * Click listener that opens the PopupMenu it holds whenever its view is clicked.
 */
package app.shop.ui;

import android.view.View;
import android.widget.PopupMenu;

public final class PopupShowClickListener implements View.OnClickListener {
    public final PopupMenu menu;

    public PopupShowClickListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.show();
    }
}

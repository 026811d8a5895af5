/*
 * Vertical LinearLayout for one tree node, holding a RelativeLayout header and, below it, a
 * LinearLayout for child items that starts hidden. The items container gets containerStyle both
 * through a ContextThemeWrapper and as its default style attribute. Both parts get fixed ids so
 * they can be found later, and getNodeContainer exposes the header.
 */
package app.tree;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennotro.shreerecharge.R;

public final class TreeNodeLayout extends LinearLayout {
    public RelativeLayout header;
    public LinearLayout    items;

    public TreeNodeLayout(Context context, int containerStyle)
    {
        super( context );

        setOrientation( LinearLayout.VERTICAL );

        header = new RelativeLayout( getContext() );
        header.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        header.setId( R.id.node_header );

        final Context cw = new ContextThemeWrapper( getContext(), containerStyle );

        items = new LinearLayout( cw, null, containerStyle );
        items.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        items.setId( R.id.node_items );
        items.setOrientation( LinearLayout.VERTICAL );
        // The items stay hidden with GONE until something makes them visible, such as an expand.
        items.setVisibility( View.GONE );

        // Adding the header first places it above the items in the vertical layout.
        addView( header );
        addView( items );
    }

    public ViewGroup getNodeContainer()
    {
        return header;
    }
}

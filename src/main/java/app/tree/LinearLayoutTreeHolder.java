/*
 * Tree node holder that supplies no node view (createNodeView returns null) and reports the given
 * LinearLayout as its items container, so child nodes added under this holder go straight into
 * that layout.
 */
package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import tree.TreeNode;


public final class LinearLayoutTreeHolder extends TreeNode.NodeHolder {
    public final LinearLayout layout;

    public LinearLayoutTreeHolder(Context context, LinearLayout layout) {
        super(context);
        this.layout = layout;
    }

    @Override
    public View createNodeView(TreeNode node, Object user) {
        return null;
    }

    @Override
    public ViewGroup getNodeItemsView() {
        return layout;
    }
}

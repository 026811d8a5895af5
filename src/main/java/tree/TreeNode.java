package tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tree.TreeNodeLayout;
import app.tree.TreeViewHelper;

import java.util.ArrayList;

/**
 * One node of the expandable tree that TreeViewHelper draws: a value, its parent and children,
 * whether it is open, what a tap on it does, and the holder that builds its view.
 */
public class TreeNode {
    public Object value;
    public TreeNode parent;
    public ArrayList<TreeNode> children = new ArrayList<>();
    public boolean expanded;
    public NodeClickListener clickListener;
    public NodeHolder viewHolder;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * Adds child after this node's other children and makes this node its parent.
     */
    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public ArrayList<TreeNode> getChildren() {
        return children;
    }

    /**
     * Sets the holder that builds this node's view and ties the holder to this node.
     */
    public TreeNode setHolder(NodeHolder holder) {
        viewHolder = holder;
        if (holder != null) {
            holder.node = this;
        }
        return this;
    }

    /**
     * What a tap on a node does. TreeViewHelper calls it before it opens or closes the node.
     */
    public interface NodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Builds the view of one node: its row (createNodeView) in a header, above the container the
     * children's views go in. The plain holder shows the value's text; subclasses draw their own
     * row. TreeViewHelper sets treeView and containerStyle when it first fetches the holder.
     */
    public static class NodeHolder {
        public Context context;
        public TreeNode node;
        public View view;
        public TreeViewHelper treeView;
        public int containerStyle;

        public NodeHolder(Context context) {
            this.context = context;
        }

        /**
         * The node's whole view, built once: the row in the header of a TreeNodeLayout.
         */
        public View getView() {
            if (view != null) {
                return view;
            }
            View nodeView = createNodeView(node, node.value);
            TreeNodeLayout layout = new TreeNodeLayout(nodeView != null ? nodeView.getContext() : context, containerStyle);
            if (nodeView != null) {
                layout.getNodeContainer().addView(nodeView);
            }
            view = layout;
            return view;
        }

        /**
         * The row of one node. The plain row is the value as text.
         */
        public View createNodeView(TreeNode node, Object value) {
            TextView text = new TextView(context);
            text.setText(String.valueOf(value));
            return text;
        }

        /**
         * The container that holds the views of the node's children.
         */
        public ViewGroup getNodeItemsView() {
            return ((TreeNodeLayout) getView()).items;
        }

        /**
         * Called with true when the node opens and false when it closes. The plain holder shows
         * nothing for it.
         */
        public void toggle(boolean active) {
        }
    }
}

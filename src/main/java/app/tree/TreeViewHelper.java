package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.fennotro.reports.MyDownlineLoadListener;
import tree.TreeNode;


/**
 * Builds an expandable tree of node views and toggles it. Nodes without a holder get a
 * TreeNode.NodeHolder.
 */
public final class TreeViewHelper {
    public Context context;
    public TreeNode root;
    /**
     * The style of the node containers, given to every holder that has none of its own.
     */
    public int style = 0;
    /**
     * When animate is false, expand and collapse only switch the visibility of the items
     * container.
     */
    public boolean animate = false;
    public boolean animated;

    public TreeViewHelper(Context context, TreeNode root)
    {
        this.root = root;
        this.context = context;
    }

    /**
     * Add node to tree view.
     *
     * @param container Root container of tree
     * @param child TreeNode to add
     */
    public void addNode(final ViewGroup container, final TreeNode child)
    {
        final View nodeView = getHolder(child).getView();

        container.addView(nodeView);

        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // item click
                TreeNode.NodeClickListener nodeClickListener = child.clickListener;
                // The listener must be a MyDownlineLoadListener, or the cast throws. It runs
                // before the toggle, so it still sees the old expanded state.
                if (nodeClickListener != null)
                    ((MyDownlineLoadListener) nodeClickListener).onClick(child, child.value);

                // toggle the node

                if (child.expanded)
                {
                    collapse(child);
                }
                else
                {
                    expand(child);
                }
            }
        });

        nodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {

                // toggle the node

                if (child.expanded)
                {
                    collapse(child);
                }
                else
                {
                    expand(child);
                }

                // Returns true, so the long press is reported as handled.
                return true;
            }
        });
    }

    public void collapse(TreeNode parent)
    {
        parent.expanded = false;

        TreeNode.NodeHolder parentHolder = getHolder(parent);

        if (animate)
        {
            final View v = parentHolder.getNodeItemsView();
            final int initialHeight = v.getMeasuredHeight();

            Animation anim = new CollapseAnimation(v, initialHeight);
            // The duration in ms equals the height in dp. For example, 300 px at density 2.0 gives
            // 150 ms.
            anim.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(anim);
        }
        else
        {
            ViewGroup vg = parentHolder.getNodeItemsView();
            vg.setVisibility(View.GONE);
        }

        parentHolder.toggle(false);
    }

    public void expand(TreeNode parent)
    {
        parent.expanded = true;

        TreeNode.NodeHolder parentHolder = getHolder(parent);

        ViewGroup container = parentHolder.getNodeItemsView();
        // Child views are rebuilt on every expand, so each expand adds a fresh set of children.
        container.removeAllViews();
        parentHolder.toggle(true);

        for (TreeNode n : parent.getChildren())
        {
            addNode(parentHolder.getNodeItemsView(), n);
            // Children keep their own expanded flag when the parent collapses, so an expanded
            // subtree is restored here.
            if (n.expanded)
                expand(n);
        }

        if (animate)
        {
            final View v = parentHolder.getNodeItemsView();
            // Measures the container first to get the target height, before the height is forced
            // to 0.
            v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = v.getMeasuredHeight();

            // start from zero height and grow to the measured height
            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);
            Animation anim = new ExpandAnimation(v, targetHeight);
            anim.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(anim);
        }
        else
        {
            ViewGroup vg = parentHolder.getNodeItemsView();
            vg.setVisibility(View.VISIBLE);
        }
    }

    public TreeNode.NodeHolder getHolder(TreeNode node)
    {
        TreeNode.NodeHolder holder = node.viewHolder;
        if (holder == null)
        {
            try
            {
                // This is always a TreeNode.NodeHolder created through its (Context) constructor.
                // Any reflection failure is rethrown as a RuntimeException.
                holder = TreeNode.NodeHolder.class.getConstructor(Context.class)
                        .newInstance(context);
                node.setHolder(holder);
            }
            catch (Exception e)
            {
                throw new RuntimeException("Could not instantiate class " + TreeNode.NodeHolder.class);
            }
        }

        // Only unset styles (<= 0) take style, so a holder's own style is kept.
        if (holder.containerStyle <= 0)
            holder.containerStyle = style;

        // A holder is bound to the first helper that fetches it.
        if (holder.treeView == null)
            holder.treeView = this;

        return holder;
    }
}

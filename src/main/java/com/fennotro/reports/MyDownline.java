/*
 * Shows the signed-in user's downline as an expandable tree. onCreate sends a DownlineRequest for
 * AppUtils.customerId, and the reply reaches the activity's onMapListLoaded. That method builds a
 * hidden root, a node for the user and one child per returned member, then renders them through
 * TreeViewHelper inside a new ScrollView added to containerView. Each node gets a
 * DownlineNodeHolder, which draws its row, shows its depth, attaches a MyDownlineLoadListener for
 * clicks and appends members that reach its own onMapListLoaded under parentNode.
 */
package com.fennotro.reports;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.MapListListener;

import app.tree.LinearLayoutTreeHolder;
import app.tree.TreeViewHelper;
import tree.TreeNode;

import com.github.johnkil.print.PrintView;
import app.requests.DownlineRequest;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;
import androidx.core.content.ContextCompat;
import app.core.AppUtils;

public class MyDownline extends AppCompatActivity implements MapListListener {

    public LinearLayout containerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downline);

        getSupportActionBar().setTitle(R.string.my_downline);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        containerView = (LinearLayout) findViewById(R.id.containerView);

        DownlineRequest getMyDownlineIds = new DownlineRequest(MyDownline.this, this, AppUtils.customerId, this);
        getMyDownlineIds.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Draws one member row and attaches that member's downline under parentNode when a list
     * arrives.
     */
    public static final class DownlineNodeHolder extends TreeNode.NodeHolder implements MapListListener {

        public Context context;
        public Activity activity;
        public RelativeLayout layout;
        public PrintView arrowIcon;
        /**
         * The node that incoming members are attached to. It must be set before this holder's
         * onMapListLoaded runs, because that method dereferences it.
         */
        public TreeNode parentNode;

        public DownlineNodeHolder(Context context, Activity activity) {
            super(context);
            this.context = context;
            this.activity = activity;
        }

        /**
         * The value held by each tree node and read back in createNodeView.
         */
        public static final class MemberInfo {
            public String firstName;
            public String lastName;
            public String displayId;
            public String customerId;

            public MemberInfo(String firstName, String lastName, String displayId, String customerId) {
                this.firstName = firstName;
                this.lastName = lastName;
                this.displayId = displayId;
                this.customerId = customerId;
            }
        }

        @Override
        public final View createNodeView(TreeNode node, Object value) {
            MemberInfo memberInfo = (MemberInfo) value;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.downline_member_view, null, false);

            TextView tvCustomerDisplayID = (TextView) view.findViewById(R.id.tvCustomerDisplayID);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);
            TextView tvLevel = (TextView) view.findViewById(R.id.tvLevel);
            layout = (RelativeLayout) view.findViewById(R.id.layout);

            tvCustomerDisplayID.setText(memberInfo.displayId);
            tvName.setText(memberInfo.firstName + " " + memberInfo.lastName);

            // Depth of the node: number of ancestors up to the hidden root
            int level = 0;
            TreeNode ancestor = node;
            while ((ancestor = ancestor.parent) != null) {
                level++;
            }
            // The user's node sits directly under the hidden root, so its count is 1 and it would
            // read Level 0; the user's direct members count 2 and read Level 1, and so on down the
            // tree.
            tvLevel.setText("Level " + (level - 1));

            // Every node, the user's included, gets a click listener built around its own holder.
            node.clickListener = new MyDownlineLoadListener(this);

            // Only the user's node takes this branch: it starts expanded and hides its level
            // label.
            if (level == 1) {
                node.expanded = true;
                tvLevel.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public final void onMapListLoaded(ArrayList<HashMap<String, String>> members) {
            for (HashMap<String, String> member : members) {
                String customerID = member.get("customer_id");
                String customerDisplayID = member.get("customer_display_id");
                String customerFName = member.get("first_name");
                String customerLName = member.get("last_name");

                TreeNode downlineNode = new TreeNode(new MemberInfo(customerFName, customerLName, customerDisplayID, customerID));
                downlineNode.setHolder(new DownlineNodeHolder(context, activity));

                TreeViewHelper treeView = this.treeView;
                downlineNode.parent = parentNode;
                parentNode.children.add(downlineNode);
                // When the parent is collapsed only the data is linked here. When it is expanded,
                // the new row goes straight into the parent's item view through treeView, which
                // must then be set.
                if (parentNode.expanded) {
                    treeView.addNode(treeView.getHolder(parentNode).getNodeItemsView(), downlineNode);
                }
            }
        }

        @Override
        public final void toggle(boolean isExpanded) {
            arrowIcon.setIconText(context.getResources().getString(isExpanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
            layout.setBackgroundColor(isExpanded ? ContextCompat.getColor(context, R.color.end_primary_faint) : Color.WHITE);
        }
    }

    @Override
    public final void onMapListLoaded(ArrayList<HashMap<String, String>> members) {
        ArrayList<TreeNode> nodes = new ArrayList<>();
        for (HashMap<String, String> member : members) {
            String customerID = member.get("customer_id");
            String customerDisplayID = member.get("customer_display_id");
            String customerFName = member.get("first_name");
            String customerLName = member.get("last_name");

            TreeNode treeNode = new TreeNode(new DownlineNodeHolder.MemberInfo(customerFName, customerLName, customerDisplayID, customerID));
            treeNode.setHolder(new DownlineNodeHolder(MyDownline.this, this));
            nodes.add(treeNode);
        }

        // This null-valued node is the hidden top of the tree. The depth count in createNodeView
        // relies on it sitting above the user's node.
        TreeNode logginedMemberNode = new TreeNode(null);
        TreeNode parentNode = new TreeNode(new DownlineNodeHolder.MemberInfo(AppUtils.currentUser.getFname(), AppUtils.currentUser.getLname(), AppUtils.currentUser.getId(), AppUtils.customerId));
        parentNode.setHolder(new DownlineNodeHolder(MyDownline.this, this));

        for(TreeNode node : nodes) {
            parentNode.addChild(node);
        }
        parentNode.parent = logginedMemberNode;
        logginedMemberNode.children.add(parentNode);

        TreeViewHelper treeViewHelper = new TreeViewHelper(MyDownline.this, logginedMemberNode);
        treeViewHelper.animate = true;
        treeViewHelper.style = R.style.TreeNodeStyleDivided;
        treeViewHelper.animated = true;

        ViewGroup container = containerView;

        final ScrollView s = new ScrollView(treeViewHelper.context);
        // With a non-zero style and animated set, as both are here, the layout is created in a
        // ContextThemeWrapper of that style and also given the style as its default style
        // attribute.
        final LinearLayout linearLayout = new LinearLayout(treeViewHelper.style != 0 && treeViewHelper.animated ? new ContextThemeWrapper(treeViewHelper.context, treeViewHelper.style) : treeViewHelper.context, null, treeViewHelper.style);
        linearLayout.setId(R.id.tree_items);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        s.addView(linearLayout);

        // The hidden root never gets a DownlineNodeHolder; its holder wraps the new linear layout
        // instead, and the root is expanded only once that holder is in place.
        treeViewHelper.root.setHolder(new LinearLayoutTreeHolder(treeViewHelper.context, linearLayout));
        treeViewHelper.expand(treeViewHelper.root);

        // A new ScrollView is added on each delivery, so a second reply would place a second tree
        // below the first.
        container.addView(s);
    }
}

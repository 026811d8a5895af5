/*
 * Fills a downline tree on demand. Clicking a node records it as the holder's parent node, then
 * sends a downline request for the clicked member's customer id, with the holder as listener for
 * the reply.
 */
package com.fennotro.reports;

import app.requests.DownlineRequest;

import tree.TreeNode;

public final class MyDownlineLoadListener implements TreeNode.NodeClickListener {
    public MyDownlineLoadListener(MyDownline.DownlineNodeHolder holder) {
        this.owner = holder;
    }

    // Loads the children of a node only the first time it is opened.
    @Override
    public final void onClick(TreeNode node, Object info) {
        if (node.getChildren().size() <= 0) {
            // The parent node is stored before the request is sent, so the reply knows where the
            // fetched children belong.
            owner.parentNode = node;
            new DownlineRequest(owner.context, owner.activity, ((MyDownline.DownlineNodeHolder.MemberInfo) info).customerId, owner).send();
        }
    }

    public final MyDownline.DownlineNodeHolder owner;
}

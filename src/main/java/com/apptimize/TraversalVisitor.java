package com.apptimize;

// Walks the whole tree, handing every node to the callback
public class TraversalVisitor implements NodeVisitor {
    private final NodeVisitor callback;

    public TraversalVisitor(NodeVisitor callback) {
        this.callback = callback;
    }

    @Override
    public boolean visit(TreeNode node) {
        callback.visit(node);
        for (TreeNode child : node.getChildren()) {
            child.matches(this);
        }
        return true;
    }
}

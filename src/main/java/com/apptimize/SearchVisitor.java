package com.apptimize;

// Walks the tree until the callback accepts a node; true if one was found
public class SearchVisitor implements NodeVisitor {
    private final NodeVisitor callback;

    public SearchVisitor(NodeVisitor callback) {
        this.callback = callback;
    }

    @Override
    public boolean visit(TreeNode node) {
        if (callback.visit(node)) {
            return true;
        }
        for (TreeNode child : node.getChildren()) {
            if (child.matches(this)) {
                return true;
            }
        }
        return false;
    }
}

package com.apptimize;

// Walks the whole tree, handing every node to the callback
public class TraversalVisitor implements MatchContext {
    private final MatchContext callback;

    public TraversalVisitor(MatchContext callback) {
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

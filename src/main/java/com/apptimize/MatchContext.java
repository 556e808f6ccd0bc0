package com.apptimize;

// Visitor over the config tree; TreeNode.matches hands each node to visit
public interface MatchContext {
    boolean visit(TreeNode node);
}

package com.apptimize;

// Visitor over the config tree; TreeNode.matches hands each node to visit
public interface NodeVisitor {
    boolean visit(TreeNode node);
}

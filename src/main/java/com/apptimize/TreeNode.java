/*
 * A node of a tree that can be tested against a visitor and lists its children.
 */
package com.apptimize;

import java.util.List;

public interface TreeNode {
    boolean matches(NodeVisitor visitor);

    List<TreeNode> getChildren();
}

package com.apptimize;

import java.util.List;

public interface TreeNode {
    boolean matches(MatchContext context);

    List<TreeNode> getChildren();
}

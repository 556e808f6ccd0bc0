package com.apptimize;

// Listener of config tree node events, held by a ListenerOwner.
public interface Listener {
    boolean flag = false;

    void onEvent(TreeNode treeNode);
}

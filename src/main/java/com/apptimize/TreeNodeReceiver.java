package com.apptimize;

// Receiver of config tree node events.
public abstract class TreeNodeReceiver {
    public abstract void onEvent(TreeNode treeNode);
}

package com.apptimize;

// Receiver of config tree node events.
public abstract class EventSource {
    public abstract void onEvent(TreeNode treeNode);
}

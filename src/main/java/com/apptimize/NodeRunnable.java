/*
 * Task that, when run, calls onResume on the node it was built with.
 */
package com.apptimize;

class NodeRunnable extends FlagHolder {
    final ScopedLifecycle node;
    final NodeTree tree;

    NodeRunnable(NodeTree tree, ScopedLifecycle node) {
        this.tree = tree;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.onResume();
    }
}

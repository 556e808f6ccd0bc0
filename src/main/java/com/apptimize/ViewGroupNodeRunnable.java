/*
 * When run, it calls onResume on the AdapterChildrenTrigger it was built with; the tree is only
 * stored.
 */
package com.apptimize;

class ViewGroupNodeRunnable extends FlagHolder {
    final AdapterChildrenTrigger adapterViewNode;
    final ViewGroupTree tree;

    ViewGroupNodeRunnable(final ViewGroupTree tree, final AdapterChildrenTrigger adapterViewNode) {
        this.tree = tree;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.onResume();
    }
}

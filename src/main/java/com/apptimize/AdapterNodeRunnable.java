/*
 * Task that, when run, calls onResume on the adapter node it was built with, keeping a reference
 * to its tree as well.
 */
package com.apptimize;

class AdapterNodeRunnable extends FlagHolder {
    final AdapterChildrenTrigger adapterViewNode;
    final AdapterTree tree;

    AdapterNodeRunnable(AdapterTree tree, AdapterChildrenTrigger adapterViewNode) {
        this.tree = tree;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.onResume();
    }
}

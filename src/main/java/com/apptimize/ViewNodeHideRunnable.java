package com.apptimize;

class ViewNodeHideRunnable extends FlagHolder {
    final AdapterChildrenTrigger adapterViewNode;
    final ViewGroupTree tree;

    ViewNodeHideRunnable(final ViewGroupTree tree, final AdapterChildrenTrigger adapterViewNode) {
        this.tree = tree;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.onResume();
    }
}

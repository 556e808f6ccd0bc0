package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Watches the children of an AdapterView and rebuilds the element's children when one is added or removed.
 */
class ViewGroupTree implements ViewGroup.OnHierarchyChangeListener {
    private final Scheduler scheduler;
    private final AdapterChildrenTrigger node;

    ViewGroupTree(Scheduler scheduler, AdapterChildrenTrigger node) {
        this.scheduler = scheduler;
        this.node = node;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        scheduler.schedule(new ViewGroupNodeRunnable(this, node));
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        scheduler.schedule(new ViewGroupNodeRunnable(this, node));
    }
}

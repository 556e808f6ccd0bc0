package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Rebuilds an element's children after each layout pass of its view tree.
 */
class NodeTree implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Scheduler scheduler;
    private final ScopedLifecycle node;

    NodeTree(Scheduler scheduler, ScopedLifecycle node) {
        this.scheduler = scheduler;
        this.node = node;
    }

    @Override
    public void onGlobalLayout() {
        scheduler.schedule(new NodeRunnable(this, node));
    }
}

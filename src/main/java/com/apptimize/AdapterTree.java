package com.apptimize;

import android.database.DataSetObserver;

/**
 * Watches an AdapterView's adapter and rebuilds the element's children when the data changes.
 */
class AdapterTree extends DataSetObserver {
    private final Scheduler scheduler;
    private final AdapterChildrenTrigger node;

    AdapterTree(Scheduler scheduler, AdapterChildrenTrigger node) {
        this.scheduler = scheduler;
        this.node = node;
    }

    @Override
    public void onChanged() {
        scheduler.schedule(new AdapterNodeRunnable(this, node));
    }

    @Override
    public void onInvalidated() {
        scheduler.schedule(new AdapterNodeRunnable(this, node));
    }
}

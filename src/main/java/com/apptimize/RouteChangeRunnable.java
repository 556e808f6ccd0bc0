/*
 * Task holding a from snapshot, a to snapshot and a change reason; when run it dispatches a
 * RouteRunnable built around itself under StateSyncManager's tag.
 */
package com.apptimize;

class RouteChangeRunnable extends FlagHolder {
    final StateSnapshot from;
    final StateSnapshot to;
    final SnapshotChange reason;
    final StateSyncManager manager;

    RouteChangeRunnable(final StateSyncManager manager, final StateSnapshot from, final StateSnapshot to, final SnapshotChange reason) {
        this.manager = manager;
        this.from = from;
        this.to = to;
        this.reason = reason;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(StateSyncManager.TAG, new RouteRunnable(this));
    }
}

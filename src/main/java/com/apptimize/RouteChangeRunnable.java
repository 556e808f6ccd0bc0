package com.apptimize;

class RouteChangeRunnable extends FlagHolder {
    final StateSnapshot from;
    final StateSnapshot to;
    final SnapshotChange onOtherProcess;
    final StateSyncManager manager;

    RouteChangeRunnable(final StateSyncManager manager, final StateSnapshot from, final StateSnapshot to, final SnapshotChange onOtherProcess) {
        this.manager = manager;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(StateSyncManager.TAG, new RouteRunnable(this));
    }
}

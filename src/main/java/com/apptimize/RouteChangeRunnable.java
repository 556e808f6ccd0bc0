package com.apptimize;

class RouteChangeRunnable extends FlagHolder {
    final Attribute from;
    final Attribute to;
    final Context2 onOtherProcess;
    final StateSyncManager manager;

    RouteChangeRunnable(final StateSyncManager manager, final Attribute from, final Attribute to, final Context2 onOtherProcess) {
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

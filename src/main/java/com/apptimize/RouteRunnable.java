package com.apptimize;

/** Tells the state listeners of the snapshot change. */
class RouteRunnable extends FlagHolder {
    final RouteChangeRunnable change;

    RouteRunnable(RouteChangeRunnable change) {
        this.change = change;
    }

    @Override
    public void run() {
        for (StateListener listener : change.manager.listeners) {
            listener.onChange(change.from, change.to, change.reason);
        }
    }
}

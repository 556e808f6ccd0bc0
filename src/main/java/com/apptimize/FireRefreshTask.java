package com.apptimize;

/** Asks every state listener to refresh (state changed in another process). */
class FireRefreshTask extends FlagHolder {
    final StateSyncManager manager;

    FireRefreshTask(StateSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(StateSyncManager.TAG, new NotifyListenersRunnable(this));
    }
}

package com.apptimize;

class NotifyListenersRunnable extends FlagHolder {
    final FireRefreshTask registry;

    NotifyListenersRunnable(final FireRefreshTask registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        final int flag = Event.flag;
        for (final StateListener listener : this.registry.manager.listeners) {
            listener.onStart();
            if (flag != 0) {
                break;
            }
        }
    }
}

/*
 * Calls onStart on each listener of the task's manager; when Event.flag is nonzero the loop stops
 * after the first listener.
 */
package com.apptimize;

class NotifyListenersRunnable extends FlagHolder {
    final FireRefreshTask task;

    NotifyListenersRunnable(final FireRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final int flag = Event.flag;
        for (final StateListener listener : this.task.manager.listeners) {
            listener.onStart();
            if (flag != 0) {
                break;
            }
        }
    }
}

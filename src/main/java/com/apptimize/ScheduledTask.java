/*
 * Runnable task that, when run, calls notifyBackground on the lifecycle tracker it was given.
 */
package com.apptimize;

// Ends LifecycleTracker's background delay.
class ScheduledTask extends FlagHolder {
    final LifecycleTracker tracker;

    ScheduledTask(LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.notifyBackground();
    }
}

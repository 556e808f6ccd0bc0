/*
 * Runnable holder for one tracker; running it makes a single call to the tracker's
 * notifyBackground.
 */
package com.apptimize;

// Ends ActivityLifecycleTracker's background delay.
class BackgroundTransitionTask extends FlagHolder {
    final ActivityLifecycleTracker tracker;

    BackgroundTransitionTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.notifyBackground();
    }
}

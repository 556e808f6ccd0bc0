/*
 * Wraps another task: each run first records the clock's current time as the periodic task's
 * lastRun while holding that task's lock, then runs the wrapped task outside the lock.
 */
package com.apptimize;

class ClockedRunnable extends FlagHolder {
    final Clock clock;
    final FlagHolder runnable;
    final PeriodicTask task;

    ClockedRunnable(final PeriodicTask task, final Clock clock, final FlagHolder runnable) {
        this.task = task;
        this.clock = clock;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        synchronized (task) {
            task.lastRun = clock.now();
        }

        runnable.run();
    }
}

/*
 * Task that, when run, hands its wrapped task to the scheduler instead of running it directly.
 */
package com.apptimize;

class DelegateRunnable extends FlagHolder {
    final Scheduler scheduler;
    final FlagHolder runnable;

    DelegateRunnable(Scheduler scheduler, FlagHolder runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        scheduler.schedule(runnable);
    }
}

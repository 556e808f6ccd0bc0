package com.apptimize;

// Scheduled run of a DelayedScheduler: marks it due again, then runs its callback.
class DelayedSchedulerTask extends FlagHolder {
    final DelayedScheduler scheduler;

    DelayedSchedulerTask(DelayedScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        synchronized (scheduler.lock) {
            scheduler.pending = true;
        }
        scheduler.callback.run();
    }
}

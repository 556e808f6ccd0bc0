package com.apptimize;

// Scheduled run of a DelayedScheduler: marks it due again, then runs its callback.
class FlushTask2 extends FlagHolder {
    final DelayedScheduler scheduler;

    FlushTask2(DelayedScheduler scheduler) {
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

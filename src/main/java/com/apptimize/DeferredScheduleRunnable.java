/*
 * Task that, when run, schedules an ActivityDelegate built around this task, which carries the
 * reporter and the scheduler.
 */
package com.apptimize;

class DeferredScheduleRunnable extends FlagHolder {
    final Scheduler scheduler;
    final ScreenshotReporter reporter;

    DeferredScheduleRunnable(final ScreenshotReporter reporter, final Scheduler scheduler) {
        this.reporter = reporter;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.scheduler.schedule(new ActivityDelegate(this));
    }
}

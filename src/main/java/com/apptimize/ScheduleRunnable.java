/*
 * Task that, when run, schedules an OuterActivityForwarder built around itself on the scheduler it
 * holds.
 */
package com.apptimize;

class ScheduleRunnable extends FlagHolder {
    final Scheduler scheduler;
    final ScreenshotReporter reporter;

    ScheduleRunnable(final ScreenshotReporter reporter, final Scheduler scheduler) {
        this.reporter = reporter;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new OuterActivityForwarder(this));
    }
}

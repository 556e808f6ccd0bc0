/*
 * Activity task that forwards each activity to the static capture helper, using the reporter held
 * by its schedule runnable; that reporter is read each time the task runs.
 */
package com.apptimize;

import android.app.Activity;

class OuterActivityForwarder extends ActivityTask {
    final ScheduleRunnable scheduleRunnable;

    OuterActivityForwarder(ScheduleRunnable scheduleRunnable) {
        this.scheduleRunnable = scheduleRunnable;
    }

    @Override
    public void onActivity(Activity activity) {
        ScreenshotReporter.captureIfConnected(scheduleRunnable.reporter, activity);
    }
}

/*
 * Task that holds a screenshot reporter and an activity and, when run, passes both to
 * ScreenshotReporter.handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRunnable extends FlagHolder {
    final Activity activity;
    final ScreenshotReporter reporter;

    ActivityRunnable(ScreenshotReporter reporter, Activity activity) {
        this.reporter = reporter;
        this.activity = activity;
    }

    @Override
    public void run() {
        ScreenshotReporter.handleActivity(this.reporter, this.activity);
    }
}

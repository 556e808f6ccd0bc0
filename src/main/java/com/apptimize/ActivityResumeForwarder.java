/*
 * Activity task that passes each activity it receives, together with its stored screenshot
 * reporter, to the static capture helper.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeForwarder extends ActivityTask {
    final ScreenshotReporter reporter;

    ActivityResumeForwarder(ScreenshotReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onActivity(Activity activity) {
        ScreenshotReporter.captureIfConnected(reporter, activity);
    }
}

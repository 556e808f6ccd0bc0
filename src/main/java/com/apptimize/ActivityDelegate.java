/*
 * Activity task that, when handed an activity, asks the reporter held by its deferred schedule
 * runnable to refresh against that activity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityDelegate extends ActivityTask {
    final DeferredScheduleRunnable deferredScheduleRunnable;

    ActivityDelegate(DeferredScheduleRunnable deferredScheduleRunnable) {
        this.deferredScheduleRunnable = deferredScheduleRunnable;
    }

    @Override
    public void onActivity(Activity activity) {
        deferredScheduleRunnable.reporter.refresh(activity);
    }
}

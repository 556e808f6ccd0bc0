/*
 * Task that, when run, dispatches an ExpectedActivityCheck built around itself under the
 * scheduler's tag, carrying the expected activity and scheduler.
 */
package com.apptimize;

import android.app.Activity;

class ExpectedActivityTask extends FlagHolder {
    final Activity expectedActivity;
    final Scheduler scheduler;

    ExpectedActivityTask(final Scheduler scheduler, final Activity activity) {
        this.scheduler = scheduler;
        this.expectedActivity = activity;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(Scheduler.TAG, new ExpectedActivityCheck(this));
    }
}

package com.apptimize;

/** Checks that the scheduler's current activity is still the expected one. */
class ExpectedActivityCheck extends FlagHolder {
    final ExpectedActivityTask task;

    ExpectedActivityCheck(ExpectedActivityTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.scheduler.checkActivity(task.expectedActivity);
    }
}

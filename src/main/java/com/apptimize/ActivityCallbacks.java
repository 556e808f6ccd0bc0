/*
 * Once registered with the Application, it turns activity start, stop, pause and resume into
 * tracker calls, and ignores create, save-state and destroy.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Forwards the app's activity lifecycle to an ActivityLifecycleTracker.
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks, LifecycleListener {
    final ActivityLifecycleTracker tracker;

    private ActivityCallbacks(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The EmptyMarker argument is not read; this constructor only delegates to the private one.
     */
    ActivityCallbacks(ActivityLifecycleTracker tracker, EmptyMarker marker) {
        this(tracker);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A pause marks the activity as pending and its next resume clears that mark, so an
        // activity counts as pending only between those two callbacks.
        tracker.untrackPendingActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.trackPendingActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

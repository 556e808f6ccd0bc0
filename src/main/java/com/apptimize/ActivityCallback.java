/*
 * Implementing both callback interfaces lets it pass through a LifecycleListener registry, such as
 * the one Apptimize.setup builds, which hands each ActivityLifecycleCallbacks listener to the
 * Application for registration.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Forwards the app's activity resumes and pauses to a LifecycleTracker.
class ActivityCallback implements Application.ActivityLifecycleCallbacks, LifecycleListener {
    final LifecycleTracker tracker;

    private ActivityCallback(LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The EmptyMarker argument is not read; this package-visible constructor only delegates to the
     * private one.
     */
    ActivityCallback(LifecycleTracker tracker, EmptyMarker marker) {
        this(tracker);
    }

    /**
     * Only resume and pause reach the tracker; create, start, stop, save-state and destroy do
     * nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

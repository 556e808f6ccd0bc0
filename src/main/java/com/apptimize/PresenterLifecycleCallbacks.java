/*
 * Forwards two of the seven activity lifecycle callbacks to the PresenterManager: resume calls
 * notifyActivity and pause calls onActivityPaused. Created, started, stopped, save-instance-state
 * and destroyed do nothing here.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Activity lifecycle listener of a PresenterManager, registered through its ListenerRegistry.
class PresenterLifecycleCallbacks implements LifecycleListener, Application.ActivityLifecycleCallbacks {
    final PresenterManager manager;

    PresenterLifecycleCallbacks(PresenterManager manager, ConstructorTag tag) {
        this.manager = manager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Android calls this on the main thread each time an activity comes to the foreground.
        manager.notifyActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        manager.onActivityPaused(activity);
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

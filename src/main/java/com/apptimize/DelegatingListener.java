/*
 * Forwards the first-foreground, return-to-foreground and background callbacks to the delegate
 * only while the guard is null or not enabled. After each forwarded callback it checks the guard
 * again and calls ApptimizeStarter.start() if the guard is now enabled.
 */
package com.apptimize;

import android.app.Activity;

// Guards an AppLifecycleListener like GuardedLifecycleListener guards a ForegroundListener.
class DelegatingListener implements AppLifecycleListener {
    private final ConfigSnapshotStore guard;
    private final AppLifecycleListener delegate;

    DelegatingListener(ConfigSnapshotStore guard, AppLifecycleListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onFirstForeground(Activity activity) {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onFirstForeground(activity);
        startIfGuarded();
    }

    @Override
    public void onReturnToForeground(Activity activity) {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onReturnToForeground(activity);
        startIfGuarded();
    }

    @Override
    public void onEnterBackground() {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onEnterBackground();
        startIfGuarded();
    }

    /**
     * The guard was seen disabled just before delegating, so start() runs only when it turned
     * enabled while the delegate ran. A null guard never starts anything.
     */
    private void startIfGuarded() {
        if (guard != null && guard.isEnabled()) {
            ApptimizeStarter.start();
        }
    }
}

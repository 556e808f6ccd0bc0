/*
 * Wraps a ForegroundListener so that background and resume events reach the delegate only while
 * the guard is null or not enabled. If the guard becomes enabled during the delegate call,
 * ApptimizeStarter.start() runs right after it.
 */
package com.apptimize;

import android.app.Activity;

class GuardedLifecycleListener implements ForegroundListener {
    private final ConfigSnapshotStore guard;
    private final ForegroundListener delegate;

    public GuardedLifecycleListener(ConfigSnapshotStore guard, ForegroundListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        // With a null guard, every event is forwarded and start is never called.
        if (guard != null) {
            if (guard.isEnabled()) {
                return;
            }
        }

        delegate.onBackground();

        if (guard != null) {
            if (guard.isEnabled()) {
                ApptimizeStarter.start();
            }
        }
    }

    @Override
    public void onResumed(Activity activity) {
        if (guard != null) {
            if (guard.isEnabled()) {
                return;
            }
        }

        delegate.onResumed(activity);

        if (guard != null) {
            if (guard.isEnabled()) {
                ApptimizeStarter.start();
            }
        }
    }
}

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
    public void onEvent() {
        if (guard != null) {
            if (guard.isEnabled()) {
                return;
            }
        }

        delegate.onEvent();

        if (guard != null) {
            if (guard.isEnabled()) {
                SdkStarter.start();
            }
        }
    }

    @Override
    public void onEventWithActivity(Activity activity) {
        if (guard != null) {
            if (guard.isEnabled()) {
                return;
            }
        }

        delegate.onEventWithActivity(activity);

        if (guard != null) {
            if (guard.isEnabled()) {
                SdkStarter.start();
            }
        }
    }
}

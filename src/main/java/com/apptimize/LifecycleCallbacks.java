/*
 * Accepts foreground listeners and reports whether the app is currently in the foreground.
 */
package com.apptimize;

public interface LifecycleCallbacks {
    void addListener(ForegroundListener listener);

    boolean isForeground();
}

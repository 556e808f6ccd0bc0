/*
 * Registry that accepts app lifecycle listeners, one call per listener.
 */
package com.apptimize;

public interface LifecycleListenerRegistry {
    void addListener(AppLifecycleListener listener);
}

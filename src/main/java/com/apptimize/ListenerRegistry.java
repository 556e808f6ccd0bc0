/*
 * Receives update results and registers lifecycle listeners.
 */
package com.apptimize;

public interface ListenerRegistry {
    void onUpdate(UpdateResult result);
    void register(LifecycleListener listener);
}

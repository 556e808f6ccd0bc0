/*
 * Lazily creates one started daemon HandlerThread, shared by the whole process, and hands out its
 * Looper.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

// One background HandlerThread whose Looper receives the service's replies.
final class HandlerThreadProvider {
    private static HandlerThreadProvider instance;
    private final HandlerThread thread;

    private HandlerThreadProvider() {
        thread = new HandlerThread(HandlerThreadProvider.class.getSimpleName());
        // As a daemon, the thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Synchronized, so concurrent first callers still create only one thread.
     */
    static synchronized HandlerThreadProvider getInstance() {
        if (instance == null) {
            instance = new HandlerThreadProvider();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}

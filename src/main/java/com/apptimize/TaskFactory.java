/*
 * Supplies scheduling objects, time readings and main-thread posting, built on the swappable Clock
 * in timeSource and the shared SchedulerHolder.scheduled executor.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class TaskFactory {
    private Clock timeSource;

    public TaskFactory() {
        timeSource = new Clock();
    }

    public synchronized void setTimeSource(Clock clock) {
        timeSource = clock;
    }

    public Timer newTimer() {
        return new Timer();
    }

    public synchronized long getNowMillis() {
        return timeSource.nowMillis();
    }

    public synchronized long getElapsedMillis() {
        return timeSource.elapsedMillis();
    }

    public PeriodicTask createPeriodic(FlagHolder task, Long lastRun) {
        // The Clock current at creation is handed over, so a later setTimeSource does not reach
        // tasks already created.
        return new PeriodicTask(SchedulerHolder.scheduled, task, lastRun, timeSource);
    }

    public DelayedScheduler createTask(FlagHolder task) {
        return new DelayedScheduler(SchedulerHolder.scheduled, task);
    }

    public void submit(ExecutorService pool, FlagHolder task) {
        pool.submit(task);
    }

    /**
     * Generated once per factory instance, so every call on the same instance returns the same
     * value.
     */
    private final String deviceId = UUID.randomUUID().toString();
    private Handler mainHandler;

    // Id of this SDK instance, stamped on the state records it produces.
    public String getDeviceId() {
        return deviceId;
    }

    public String getClientVersion() {
        return ApptimizeManager.sdkVersion;
    }

    // Runs the task on the main thread (MAIN) or on the shared background scheduler.
    public synchronized void post(ExecutorKind kind, FlagHolder task) {
        if (kind == ExecutorKind.MAIN) {
            // The Handler is created lazily on the first MAIN post, under the instance lock so
            // only one is made.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(task);
        } else {
            SchedulerHolder.scheduled.execute(task);
        }
    }
}

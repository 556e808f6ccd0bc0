/*
 * Runs a wrapped task on a shared ScheduledExecutorService at a fixed delay, timing the first run
 * from the last recorded run. A task starts idle; start or kickOff leave idle, and until then
 * reschedule and setInterval only record the request. Each rescheduling cancels the pending future
 * and computes a new first delay in scheduleNext, and cancel is final. All state changes hold the
 * instance lock.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeriodicTask {
    // Note: these only touched under synchronized(this)
    private final ScheduledExecutorService executor;
    private final FlagHolder task;
    private ScheduledFuture<?> future;
    private final Clock clock;

    private long interval; // milliseconds, controlled by setInterval()

    long lastRun;

    private boolean idle = true; // not yet started, kicked off or run yet
    private boolean immediate; // if true, very soon kick off
    private boolean cancelled; // if true don't ever do anything

    PeriodicTask(ScheduledExecutorService executor, FlagHolder task, Long lastRun, Clock clock) {
        this.clock = clock;
        this.task = new ClockedRunnable(this, clock, task);
        this.executor = executor;
        // With no saved lastRun the clock's current time is used, so the first start waits a whole
        // interval.
        this.lastRun = lastRun != null ? clock.offset(lastRun) : clock.now();
    }

    public synchronized void cancel() {
        if (cancelled) return;
        cancelScheduled();
        cancelled = true;
    }

    public synchronized void start() {
        if (cancelled || !idle) return;
        cancelScheduled();
        scheduleNext(null);
        idle = false;
    }

    public synchronized void kickOff() {
        if (cancelled || !idle) return;
        idle = false;
        reschedule();
    }

    public synchronized void reschedule() {
        if (cancelled) return;
        // Setting immediate before the idle check means a request made while idle makes the first
        // scheduling run at once.
        immediate = true;
        if (idle) return;
        cancelScheduled();
        scheduleNext(null);
    }

    public synchronized void setInterval(long interval) {
        if (cancelled) return;
        boolean changed = this.interval != interval;
        this.interval = interval;
        if (idle) return;
        if (changed || future == null) {
            cancelScheduled();
            scheduleNext(null);
        }
    }

    private void cancelScheduled() {
        if (future != null) {
            // Passing false lets an execution already in progress finish.
            future.cancel(false);
            future = null;
        }
    }

    /**
     * The first delay is the interval minus the time since lastRun, kept within 0 to interval:
     * with interval 60000 and 50000 elapsed it waits 10000, with 70000 elapsed it runs at once.
     * The interval must be positive, since scheduleWithFixedDelay rejects a non-positive delay.
     */
    private void scheduleNext(Long timeSinceLast) {
        boolean debug = ValueProvider.debug;
        long time;
        if (immediate) {
            time = 0;
            immediate = false;
            if (!debug) {
                future = executor.scheduleWithFixedDelay(task, time, interval, TimeUnit.MILLISECONDS);
                return;
            }
        }
        if (timeSinceLast != null) {
            time = timeSinceLast;
            if (debug) {
                time = interval - (clock.now() - lastRun);
            }
        } else {
            time = interval - (clock.now() - lastRun);
        }
        if (time < 0) {
            time = 0;
        }
        if (time > interval) {
            time = interval;
        }
        future = executor.scheduleWithFixedDelay(task, time, interval, TimeUnit.MILLISECONDS);
    }
}

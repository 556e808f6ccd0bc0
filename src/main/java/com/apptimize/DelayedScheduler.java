package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedScheduler
{
    final Object lock = new Object();
    final FlagHolder callback;

    private final ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scheduledTask;
    private boolean cancelled;

    boolean pending;
    
    DelayedScheduler(ScheduledExecutorService scheduler, FlagHolder callback)
    {
        this.scheduler = scheduler;
        this.callback = callback;
    }

    /**
     * Schedules the task to run immediately.
     */
    public void runImmediately() {
        schedule(0);
    }

    /**
     * Schedules the task to run in @delay milliseconds. A run that is already scheduled no later
     * than requested is kept unless it is pending; a later one is cancelled.
     *
     * @param delay the delay to run after, in ms
     */
    public void schedule(long delay) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }

            if (scheduledTask != null) {
                if (scheduledTask.getDelay(TimeUnit.MILLISECONDS) <= delay) {
                    if (!pending) {
                        return;
                    }
                } else {
                    scheduledTask.cancel(false);
                }
            }

            doSchedule(delay);
        }
    }

    /**
     * Schedules the task to run after the given delay, cancelling a run that is scheduled
     * sooner. A run that is already scheduled no sooner than requested is kept unless it is
     * pending.
     * @param delay the delay to run after, in ms
     */
    public void scheduleNoSooner(long delay) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }

            if (scheduledTask != null) {
                if (scheduledTask.getDelay(TimeUnit.MILLISECONDS) < delay) {
                    scheduledTask.cancel(false);
                    if (!ValueProvider.debug) {
                        doSchedule(delay);
                        return;
                    }
                } else if (!pending) {
                    return;
                }
            }

            doSchedule(delay);
        }
    }

    /**
     * Cancels any scheduled run, and prevents scheduling of new ones.
     */
    public void cancel() {
        synchronized (lock) {
            cancelled = true;

            if (scheduledTask != null) {
                scheduledTask.cancel(false);
                scheduledTask = null;
            }
        }
    }

    /**
     * Schedules the task after the given delay.
     *
     * @param delay the delay to run after, in ms
     */
    private void doSchedule(long delay) {
        pending = false;
        scheduledTask = scheduler.schedule(new DelayedSchedulerTask(this), delay, TimeUnit.MILLISECONDS);
    }
}

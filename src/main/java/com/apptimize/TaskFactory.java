package com.apptimize;

import java.util.Timer;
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
        return new PeriodicTask(SchedulerHolder.scheduled, task, lastRun, timeSource);
    }

    public DelayedScheduler createTask(FlagHolder task) {
        return new DelayedScheduler(SchedulerHolder.scheduled, task);
    }

    public void submit(ExecutorService pool, FlagHolder task) {
        pool.submit(task);
    }
}

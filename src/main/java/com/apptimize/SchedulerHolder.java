package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

// The SDK's shared scheduled executor (daemon threads, so they never keep the host alive).
final class SchedulerHolder {
    static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setDaemon(true);
            return thread;
        }
    };
    static final ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(1, DAEMON);

    private SchedulerHolder() {
    }
}

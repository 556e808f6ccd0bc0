package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Fallback pool for work that cannot go to the main thread.
final class WorkerPool {
    static final ExecutorService executor = Executors.newCachedThreadPool();

    private WorkerPool() {
    }
}

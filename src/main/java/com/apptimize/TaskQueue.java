package com.apptimize;

import java.util.concurrent.ExecutorService;

// Runs tasks in order on its executor.
class TaskQueue {
    private final ExecutorService executor;

    TaskQueue(ExecutorService executor) {
        this.executor = executor;
    }

    void enqueue(FlagHolder task) {
        executor.submit(task);
    }
}

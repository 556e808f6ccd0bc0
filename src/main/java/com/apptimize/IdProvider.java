package com.apptimize;

// Runs the providers' tasks on the caller's thread, one at a time.
final class IdProvider {
    private static final Object lock = new Object();

    private IdProvider() {
    }

    static long currentId() {
        return Thread.currentThread().getId();
    }

    // Runs the task on the caller's thread once no other task runs, and returns once it is done.
    static void runSync(FlagHolder task) {
        synchronized (lock) {
            task.run();
        }
    }
}

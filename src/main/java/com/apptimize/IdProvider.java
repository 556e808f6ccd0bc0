package com.apptimize;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

// Runs the providers' tasks on the SDK thread and waits for them.
final class IdProvider {
    private static volatile Thread sdkThread;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, IdProvider.class.getSimpleName());
            t.setDaemon(true);
            sdkThread = t;
            return t;
        }
    });

    private IdProvider() {
    }

    static long currentId() {
        return Thread.currentThread().getId();
    }

    // Runs the task on the SDK thread (inline when already there) and returns once it is done.
    static void runSync(FlagHolder task) {
        if (Thread.currentThread() == sdkThread) {
            task.run();
            return;
        }
        Future<?> future = executor.submit(task);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}

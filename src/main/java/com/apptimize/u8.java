package com.apptimize;

// Runs a task at once on the calling thread.
class u8 {
    static void b(Runnable task) {
        task.run();
    }
}

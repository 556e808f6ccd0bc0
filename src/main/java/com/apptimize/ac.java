package com.apptimize;

// The comparable key of a thread: its id.
class ac {
    static Long access$600(Thread thread) {
        return thread.getId();
    }
}

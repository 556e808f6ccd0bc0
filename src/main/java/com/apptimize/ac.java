package com.apptimize;

// The comparable key of a thread: its id.
class ac {
    static Long threadId(Thread thread) {
        return thread.getId();
    }
}

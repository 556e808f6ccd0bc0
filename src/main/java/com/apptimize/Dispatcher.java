package com.apptimize;

/** Runs a task, logging under the caller's tag whatever it throws. */
class Dispatcher {
    static void dispatch(String tag, FlagHolder task) {
        try {
            task.run();
        } catch (Throwable t) {
            Log2.logErrorThrowable(tag, String.valueOf(task), t);
        }
    }
}

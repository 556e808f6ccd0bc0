/*
 * Wraps a task with a volatile cancelled flag that starts out false.
 */
package com.apptimize;

class RunnableHolder {
    public volatile boolean cancelled = false;
    public FlagHolder runnable;

    RunnableHolder(FlagHolder r) {
        this.runnable = r;
    }
}

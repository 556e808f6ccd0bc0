package com.apptimize;

/**
 * Task that sets the guard's stackCache to null inside a block synchronized on the guard itself.
 */
class ClearFieldRunnable extends FlagHolder {
    final CallStackGuard guard;

    ClearFieldRunnable(CallStackGuard guard) {
        this.guard = guard;
    }

    @Override
    public void run() {
        synchronized (guard) {
            guard.stackCache = null;
        }
    }
}

/*
 * Runnable that, when run, hands its stored FlagHolder and the shared AppUtils tag to
 * Dispatcher.dispatch.
 */
package com.apptimize;

final class ExecutorRunnable implements Runnable {
    final FlagHolder runnable;

    ExecutorRunnable(FlagHolder runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(AppUtils.TAG, runnable);
    }
}

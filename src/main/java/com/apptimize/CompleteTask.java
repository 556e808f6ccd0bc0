package com.apptimize;

/** Last step of a refresh that had no config to apply: runs the caller's callback. */
class CompleteTask extends FlagHolder {
    final StateSyncManager manager;
    final FlagHolder flagHolder;

    CompleteTask(StateSyncManager manager, FlagHolder flagHolder) {
        this.manager = manager;
        this.flagHolder = flagHolder;
    }

    @Override
    public void run() {
        if (flagHolder != null) {
            flagHolder.run();
        }
    }
}

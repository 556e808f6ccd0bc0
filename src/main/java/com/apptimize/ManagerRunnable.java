/*
 * Task that, when run, calls process on its manager.
 */
package com.apptimize;

class ManagerRunnable extends FlagHolder {
    final Manager2 manager;

    ManagerRunnable(final Manager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.process();
    }
}

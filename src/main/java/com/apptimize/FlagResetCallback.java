/*
 * Callback that, when invoked, asks its presenter manager for a refresh, passing false as the
 * flag.
 */
package com.apptimize;

class FlagResetCallback implements Callback {
    final PresenterManager presenterManager;

    private FlagResetCallback(PresenterManager presenterManager) {
        this.presenterManager = presenterManager;
    }

    @Override
    public void call() {
        PresenterManager.requestRefresh(presenterManager, false);
    }

    /**
     * Package-visible constructor; the marker argument is ignored and only sets this signature
     * apart from the private one.
     */
    FlagResetCallback(PresenterManager presenterManager, EmptyMarker marker) {
        this(presenterManager);
    }
}

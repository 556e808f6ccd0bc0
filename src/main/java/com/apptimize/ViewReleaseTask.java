/*
 * When run, it asks the manager's thread checker to run a PopupDismissHandler for this handle, so
 * the dismissal is handled there.
 */
package com.apptimize;

/** A popup was dismissed: drop its presenter. */
class ViewReleaseTask extends FlagHolder {
    final PresenterManager manager;
    final ViewHandle handle;

    ViewReleaseTask(PresenterManager manager, ViewHandle handle) {
        this.manager = manager;
        this.handle = handle;
    }

    @Override
    public void run() {
        manager.threadChecker.runOnThread(new PopupDismissHandler(manager, handle));
    }
}

package com.apptimize;

import android.view.View;

/** A popup was shown: bind it with the current activity. */
class ViewEventTask extends FlagHolder {
    final PresenterManager manager;
    final ViewHandle handle;
    final View view;

    ViewEventTask(PresenterManager manager, ViewHandle handle, View view) {
        this.manager = manager;
        this.handle = handle;
        this.view = view;
    }

    @Override
    public void run() {
        manager.threadChecker.runOnThread(new PopupShowHandler(manager, handle, view));
    }
}

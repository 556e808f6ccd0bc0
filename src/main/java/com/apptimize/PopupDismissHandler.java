/*
 * Activity task that, when run, drops the popup's entry from the presenter manager's view
 * presenter map and then flushes the manager.
 */
package com.apptimize;

import android.app.Activity;

class PopupDismissHandler extends ActivityTask {
    final PresenterManager presenterManager;
    final ViewHandle popup;

    PopupDismissHandler(PresenterManager presenterManager, ViewHandle popup) {
        this.presenterManager = presenterManager;
        this.popup = popup;
    }

    @Override
    public void onActivity(Activity activity) {
        presenterManager.viewPresenters.remove(popup);
        presenterManager.flush();
    }
}

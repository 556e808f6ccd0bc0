/*
 * Activity task run for a shown popup. If the manager reports the activity as visible, it builds a
 * presenter for the popup and attaches listeners for that presenter to the root view. Otherwise it
 * attaches listeners to the root with a null presenter.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupShowHandler extends ActivityTask {
    final PresenterManager presenterManager;
    final ViewHandle popup;
    final View root;

    PopupShowHandler(PresenterManager presenterManager, ViewHandle popup, View root) {
        this.presenterManager = presenterManager;
        this.popup = popup;
        this.root = root;
    }

    @Override
    public void onActivity(Activity activity) {
        if (presenterManager.isVisible(activity)) {
            PresenterManager.attachListenersTo(presenterManager, PresenterManager.viewPresenterFor(presenterManager, activity, popup, root), root);
            // When the debug flag is zero, the visible branch ends here and the null-presenter
            // attach below is not reached.
            if (PresenterManager.debugFlag == 0) {
                return;
            }
        }
        PresenterManager.attachListenersTo(presenterManager, null, root);
    }
}

/*
 * Forwards popup events to the PresenterManager: a shown popup is posted as a view event with its
 * root view, and a dismissed popup has its view released.
 */
package com.apptimize;

import android.view.View;

/** Passes popup events to the PresenterManager. */
class EventBusListener {
    final PresenterManager manager;

    EventBusListener(PresenterManager manager, EmptyMarker marker) {
        this.manager = manager;
    }

    void onShown(ViewHandle popup, View root) {
        manager.postViewEvent(popup, root);
    }

    void onDismissed(ViewHandle popup) {
        manager.releaseView(popup);
    }
}

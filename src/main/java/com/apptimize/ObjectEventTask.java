/*
 * Task run when a tracked container shows its view: a container whose visibility entry is
 * Boolean.TRUE gets its presenter fetched and attached to the view; otherwise listeners are
 * attached with a null presenter.
 */
package com.apptimize;

import android.view.View;

/**
 * A tracked object (fragment-like container) showed its view: bind it if its activity is visible.
 */
class ObjectEventTask extends FlagHolder {
    final PresenterManager manager;
    final Object container;
    final View view;
    final Integer index;

    ObjectEventTask(PresenterManager manager, Object container, View view, Integer index) {
        this.manager = manager;
        this.container = container;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        // Boolean.TRUE.equals treats a missing or null entry as not visible instead of throwing.
        if (Boolean.TRUE.equals(manager.visibilityMap.get(container))) {
            ViewBinding presenter = manager.getObjectPresenter(container, view, index);
            PresenterManager.attachListenersTo(manager, presenter, view);
        } else {
            PresenterManager.attachListenersTo(manager, null, view);
        }
    }
}

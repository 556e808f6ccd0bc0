/*
 * Forwards screen callbacks to the presenter manager. Activity events go to handleActivityEvent.
 * View events go to handleViewEvent together with the container's index from the view tracker. The
 * empty, removed and paused callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class ScreenEventListener implements ScreenListener {

    final PresenterManager manager;

    private ScreenEventListener(PresenterManager manager) {
        this.manager = manager;
    }

    ScreenEventListener(PresenterManager manager, EmptyMarker marker) {
        this(manager);
    }

    @Override
    public void onEmpty(Object page) {
    }

    @Override
    public void onActivityEvent(Object container, Activity owner) {
        PresenterManager.handleActivityEvent(manager, container, owner);
    }

    @Override
    public void onRemoved(final Object container) {
    }

    @Override
    public void onViewEvent(Object container, View view) {
        // A null view drops the event before the index lookup.
        if (view != null) {
            PresenterManager.handleViewEvent(manager, container, view, manager.dataManager.getViewTracker().getIndex(container));
        }
    }

    @Override
    public void onPaused(Object container) {
    }

}

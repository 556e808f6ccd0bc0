package com.apptimize;

import android.view.ViewTreeObserver;

/** A view scrolled: frames changed, so the next capture is sent in full. */
class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final PresenterManager manager;

    ScrollListener(PresenterManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScrollChanged() {
        manager.screenshotReporter.markDirty();
    }
}

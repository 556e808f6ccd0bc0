/*
 * Global layout listener that asks the presenter manager to post an update on every layout pass.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

/** Layout changed: rebuild the element trees. */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PresenterManager manager;

    LayoutListener(PresenterManager manager) {
        this.manager = manager;
    }

    @Override
    public void onGlobalLayout() {
        manager.postUpdate();
    }
}

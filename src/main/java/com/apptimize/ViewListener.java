package com.apptimize;

/**
 * Runs the payloads of the changes that matched a view.
 */
public class ViewListener {
    private final PresenterManager manager;

    public ViewListener(PresenterManager manager) {
        this.manager = manager;
    }

    public void process(Object payload) {
        if (payload instanceof Runnable) {
            ((Runnable) payload).run();
            // the screen changed: send a fresh capture
            manager.screenshotReporter.markDirty();
        }
    }
}

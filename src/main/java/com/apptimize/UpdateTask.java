package com.apptimize;

/**
 * Rebuilds the element trees of all presenters after a layout change.
 */
class UpdateTask extends FlagHolder {
    final PresenterManager manager;

    UpdateTask(PresenterManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (ViewBinding presenter : manager.getAllPresenters()) {
            presenter.delegate.onResume();
        }
        manager.screenshotReporter.markDirty();
    }
}

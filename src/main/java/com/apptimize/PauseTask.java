/*
 * Task that calls onPause on the delegate of every presenter the manager lists, in
 * getAllPresenters order.
 */
package com.apptimize;

/**
 * Runs the pause changes of all presenters.
 */
class PauseTask extends FlagHolder {
    final PresenterManager manager;

    PauseTask(PresenterManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (ViewBinding presenter : manager.getAllPresenters()) {
            presenter.delegate.onPause();
        }
    }
}

package com.apptimize;

/**
 * Receives a callback when experiments have been processed, and calls Apptimize.d() unless the flag Apptimize.j was already set.
 */
class ExperimentsProcessedListener implements Apptimize.OnExperimentsProcessedListener {

    final ExperimentProcessor processor;

    ExperimentsProcessedListener(ExperimentProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onExperimentsProcessed() {
        boolean notSet = !Apptimize.j.getAndSet(true);
        if (notSet) {
            Apptimize.d();
        }
    }
}

package com.apptimize;

/**
 * Receives a callback when experiments have been processed, and calls Apptimize.onFirstExperimentsProcessed()
 * unless the flag Apptimize.experimentsProcessed was already set.
 */
class ExperimentsProcessedListener implements Apptimize.OnExperimentsProcessedListener {

    final ExperimentProcessor processor;

    ExperimentsProcessedListener(ExperimentProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onExperimentsProcessed() {
        boolean notSet = !Apptimize.experimentsProcessed.getAndSet(true);
        if (notSet) {
            Apptimize.onFirstExperimentsProcessed();
        }
    }
}

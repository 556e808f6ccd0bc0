package com.apptimize;

// Handed to ExperimentsProcessedListener by whoever processes the experiments.
interface ExperimentProcessor {
}

package com.apptimize;

// Source of the experiment configuration that the dashboard can ask to fetch again.
public interface ExperimentStore {
    void refresh();
}

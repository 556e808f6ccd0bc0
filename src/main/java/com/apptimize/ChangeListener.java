package com.apptimize;

// Told when an ExperimentHolder's variant settings change
public interface ChangeListener {
    void onChanged();
}

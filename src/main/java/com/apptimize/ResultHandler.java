package com.apptimize;

// Receives the listeners registered through a ResultCollector.
public interface ResultHandler {
    void handle(LifecycleListener listener);
}

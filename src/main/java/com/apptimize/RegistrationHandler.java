package com.apptimize;

// Receives the listeners registered through a ResultCollector.
public interface RegistrationHandler {
    void handle(LifecycleListener listener);
}

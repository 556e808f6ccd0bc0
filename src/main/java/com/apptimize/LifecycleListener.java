package com.apptimize;

// A listener registered with a ListenerRegistry (activity lifecycle callbacks, screen listeners).
public interface LifecycleListener {
}

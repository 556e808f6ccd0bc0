package com.apptimize;

// Broadcasts a call of a bound method (see EventBinder) with the caller's state timestamp.
public interface Invoker {
    void invoke(String name, long timestamp, Object... args);
}

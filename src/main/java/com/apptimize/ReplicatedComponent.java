package com.apptimize;

// A component whose state is replicated across processes.
public interface ReplicatedComponent {
    // the state checksum compared between processes
    long getTimestamp();

    // re-read the persisted state
    void refresh();

    // publish the current state
    void sendState();

    void stop();
}

package com.apptimize;

// Handle on one of the SDK's event stores: its read session, its writer, and a reset.
public interface EventStore {
    void reset();

    Session getReadSession();

    WriteSession getWriteSession();
}

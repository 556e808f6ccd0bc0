package com.apptimize;

public interface ServiceHandleProvider {
    EventStore getSnapshot();
}

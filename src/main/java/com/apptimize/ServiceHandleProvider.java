package com.apptimize;

public interface ServiceHandleProvider {
    ServiceHandle getSnapshot();
}

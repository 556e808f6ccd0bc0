package com.apptimize;

// An update collected by a ListenerRegistry.
public interface UpdateResult {
}

package com.apptimize;

// An update collected by a ResultListener.
public interface UpdateResult {
}

package com.apptimize;

// A task that runs against the current Activity; getName() names its creator for traces.
public abstract class ActivityTask implements ActivityListener {
    private final String name = TraceLogger.resolveCaller(this);

    public String getName() {
        return name;
    }
}

package com.apptimize;

// Base of the library's tasks: a Runnable that knows the caller that created it (for traces).
public abstract class FlagHolder implements Runnable {
    // opaque flow flags read by the tasks (false in normal flow)
    public static boolean flag;
    public static boolean toggled;
    public static boolean enabled;

    private final String description = TraceLogger.resolveCaller(this);

    public String getDescription() {
        return description;
    }
}

package com.apptimize;

// Build and test switches (all off in a release build).
public class BuildFlags {
    public static boolean enabled;
    public static boolean debugLogging;
    public static boolean describeViews;
    public static boolean traceBindings;
    public static boolean useExternalStorage;
    // when > 0, counts down the package-info lookups until one is made to fail (tests)
    public static int packageInfoFailCountdown;
}

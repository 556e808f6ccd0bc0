package com.apptimize;

// Runtime switches of the SDK, set from the config it receives.
final class SdkRuntime {
    private static volatile boolean blacklistedDevice;
    private static volatile boolean featureEnabled;

    private SdkRuntime() {
    }

    static boolean isBlacklistedDevice() {
        return blacklistedDevice;
    }

    static void setBlacklistedDevice(boolean value) {
        blacklistedDevice = value;
    }

    static boolean isFeatureEnabled() {
        return featureEnabled;
    }

    static void setFeatureEnabled(boolean value) {
        featureEnabled = value;
    }
}

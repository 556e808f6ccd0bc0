package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

// Public facade of the SDK.
public class Apptimize {
    private static final String TAG = Apptimize.class.getSimpleName();

    // Opaque control flag read by the loops of ConfigSnapshotStore (0 = normal).
    public static int controlFlag = 0;

    // Set once the first experiments-processed callback has run d().
    static final AtomicBoolean j = new AtomicBoolean(false);

    // The runtime core, set by the start; null until the SDK has started.
    static volatile ApptimizeManager manager;

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(String testName, boolean firstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(String testName);

        void onUnenrolledInTest(String testName);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    // Starts the SDK; the setup that builds the service graph is filled in by the start's own issue.
    static void startInternal() {
    }

    static void printNotice(String message) {
        Log2.logInfo(TAG, message);
    }

    static void onLoggingEnabled() {
        DebugLogger.enable();
    }

    // Runs once after the first experiments have been processed.
    static void d() {
        DebugLogger.sendSessionInfo();
    }
}

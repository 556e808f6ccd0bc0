package com.apptimize;

// State of the native library load in this process.
class sb {
    // a load started and has not passed the self-test
    static volatile boolean pending;
    // a load passed the self-test
    static volatile boolean passed;

    static boolean a() {
        return passed;
    }

    static boolean d() {
        return pending;
    }
}

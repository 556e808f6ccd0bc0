package com.apptimize;

// Marks a native library load that passed the self-test.
class up {
    static void a() {
        sb.pending = false;
        sb.passed = true;
    }
}

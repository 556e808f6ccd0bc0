package com.apptimize;

// Marks the start of a native library load.
class p3 {
    static void a(SessionManager sessionManager) {
        sb.pending = true;
    }
}

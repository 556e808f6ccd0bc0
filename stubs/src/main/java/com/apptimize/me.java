// Stand-in for the native hook library: no library for this platform, so every payload is empty.
package com.apptimize;

// Per-platform native library payloads (encoded); none exists here.
class me {
    static String a() {
        return "";
    }

    static String b() {
        return "";
    }

    static String c() {
        return "";
    }

    static String d() {
        return "";
    }
}

package com.apptimize;

// Target of r3's self-test hook.
class uv {
    private static String a(String value) {
        return value;
    }

    static String _access$300(String value) {
        return a(value);
    }
}

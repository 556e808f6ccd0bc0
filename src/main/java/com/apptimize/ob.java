package com.apptimize;

// Debug switches of the library, all off in a release build.
class ob {
    // log every line (not only the gated ones) under its own tag
    static boolean h;
    // keep the hook runtime off
    static boolean e;
    // dump the hook runtime's log file to the log
    static boolean p;
    // allow the hook runtime's debug trigger
    static boolean r;
}

package com.apptimize;

import android.os.SystemClock;

// Time source: now() runs on the monotonic clock; offset() maps a wall-clock time onto it.
public class Clock {
    public long nowMillis() {
        return System.currentTimeMillis();
    }

    public long elapsedMillis() {
        return SystemClock.elapsedRealtime();
    }

    public long now() {
        return elapsedMillis();
    }

    public long offset(long wallMillis) {
        return wallMillis - nowMillis() + elapsedMillis();
    }
}

package com.apptimize;

// Holds the clock the SDK's log lines are stamped with (the session's clock once the SDK is set up).
final class LogClock {
    private static volatile Clock clock = new Clock();

    private LogClock() {
    }

    static void setClock(Clock aClock) {
        clock = aClock;
    }

    static long now() {
        return clock.nowMillis();
    }
}

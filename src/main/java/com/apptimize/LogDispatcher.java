package com.apptimize;

// Holds the clock the SDK's log lines are stamped with (the session's clock once the SDK is set up).
final class LogDispatcher {
    private static volatile Clock clock = new Clock();

    private LogDispatcher() {
    }

    static void setClock(Clock aClock) {
        clock = aClock;
    }

    static long now() {
        return clock.nowMillis();
    }
}

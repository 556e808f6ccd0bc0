package com.apptimize;

import java.util.HashMap;

// TraceLogger's thread states by thread id.
class ThreadStateMap extends HashMap<Long, ThreadState> {
    final TraceLogger traceLogger;

    ThreadStateMap(TraceLogger traceLogger) {
        this.traceLogger = traceLogger;
    }
}

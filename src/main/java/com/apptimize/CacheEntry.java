package com.apptimize;

class CacheEntry {
    TraceEventType value;
    String key;
    long timestamp;

    final TraceLogger traceLogger;

    private CacheEntry(TraceLogger traceLogger) {
        this.traceLogger = traceLogger;
    }

    CacheEntry(TraceLogger traceLogger, FlushTask flushTask) {
        this(traceLogger);
    }
}

package com.apptimize;

class CacheEntry {
    TraceAction value;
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

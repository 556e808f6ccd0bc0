/*
 * One trace frame: the action taken, its key and timestamp, bound to its logger.
 */
package com.apptimize;

class TraceFrame {
    TraceAction value;
    String key;
    long timestamp;

    final TraceLogger traceLogger;

    private TraceFrame(TraceLogger traceLogger) {
        this.traceLogger = traceLogger;
    }

    TraceFrame(TraceLogger traceLogger, FlushTask flushTask) {
        this(traceLogger);
    }
}

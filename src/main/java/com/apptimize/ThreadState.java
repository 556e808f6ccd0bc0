package com.apptimize;

// One thread's tracing state: its name and id, the current depth and the kept frames.
class ThreadState {
    final String threadName;
    final long threadId;
    int depth;
    int suppressed;
    final TraceFrame[] frames = new TraceFrame[TraceLogger.maxDepth];

    ThreadState(TraceLogger traceLogger, long threadId, String threadName) {
        this.threadId = threadId;
        this.threadName = threadName;
    }

    // the state of the current thread
    ThreadState(EventRouter router) {
        this(null, Thread.currentThread().getId(), Thread.currentThread().getName());
    }
}

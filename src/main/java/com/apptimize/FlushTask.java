/*
 * Clears TraceLogger's flushScheduled flag, then flushes its main writer and its debug writer in
 * turn. A null writer is skipped, and an IOException is logged rather than thrown, so one failing
 * writer does not stop the other.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStreamWriter;

// Flushes TraceLogger's writers and lets it schedule the next flush.
class FlushTask implements Runnable {
    final TraceLogger traceLogger;

    FlushTask(TraceLogger traceLogger) {
        this.traceLogger = traceLogger;
    }

    @Override
    public void run() {
        traceLogger.flushScheduled = false;
        flush(traceLogger.writer);
        flush(traceLogger.debugWriter);
    }

    private static void flush(OutputStreamWriter writer) {
        if (writer != null) {
            // Holding the writer's lock keeps the flush from interleaving with other code that
            // synchronizes on the same writer.
            synchronized (writer) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    Log2.logErrorGatedThrowable(TraceLogger.tag, e.getMessage(), e);
                }
            }
        }
    }
}

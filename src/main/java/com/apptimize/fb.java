package com.apptimize;

// Flushes the trace files before the hook runtime's debug trigger.
class fb implements Runnable {
    @Override
    public void run() {
        if (TraceLogger.instance != null) {
            new FlushTask(TraceLogger.instance).run();
        }
    }
}

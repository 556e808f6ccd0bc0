package com.apptimize;

/** Where TaskFactory.post runs a task. */
enum ExecutorKind {
    MAIN
}

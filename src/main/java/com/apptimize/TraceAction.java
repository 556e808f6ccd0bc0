package com.apptimize;

// The kind of event a TraceLogger frame records.
enum TraceAction {
    ENTER, FINISH, PAUSE, START, RESUME
}

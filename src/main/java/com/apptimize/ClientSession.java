package com.apptimize;

import java.util.List;
import java.util.Map;

// The result of applying a config: the assignments by id, the events and a timestamp (-1 if none).
class ClientSession {
    private final Map<Long, Bucket> assignments;
    private final List<Object> events;
    private final long timestamp;

    ClientSession(Map<Long, Bucket> assignments, List<Object> events, long timestamp) {
        this.assignments = assignments;
        this.events = events;
        this.timestamp = timestamp;
    }

    Map<Long, Bucket> getAssignments() {
        return assignments;
    }

    List<Object> getEvents() {
        return events;
    }
}

package com.apptimize;

import java.util.List;
import java.util.Map;

// The result of applying a config: the entries by key, the events and a timestamp (-1 if none).
class ClientSession {
    private final Map<Long, Bucket> attributes;
    private final List<Object> events;
    private final long timestamp;

    ClientSession(Map<Long, Bucket> attributes, List<Object> events, long timestamp) {
        this.attributes = attributes;
        this.events = events;
        this.timestamp = timestamp;
    }

    Map<Long, Bucket> getAttributes() {
        return attributes;
    }

    List<Object> getEvents() {
        return events;
    }
}

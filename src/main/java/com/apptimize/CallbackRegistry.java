/*
 * Every registered sink receives each trackEvent and setTimestamp call, in registration order.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Fans the SDK's dashboard events out to every registered sink.
public class CallbackRegistry implements EventSink {
    /**
     * The copy-on-write list lets register run while a fan-out loop is iterating; that loop sees
     * only the sinks that were present when it started.
     */
    private final List<EventSink> sinks = new CopyOnWriteArrayList<>();

    public void register(EventSink sink) {
        sinks.add(sink);
    }

    @Override
    public void trackEvent(String eventName, Permission permission, Map<String, Object> properties) {
        for (EventSink sink : sinks) {
            sink.trackEvent(eventName, permission, properties);
        }
    }

    @Override
    public void setTimestamp(long timestamp) {
        for (EventSink sink : sinks) {
            sink.setTimestamp(timestamp);
        }
    }
}

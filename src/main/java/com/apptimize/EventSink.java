/*
 * Receives tracked events with a permission and properties, and accepts a timestamp.
 */
package com.apptimize;

import java.util.Map;

public interface EventSink {
    void trackEvent(String eventName, Permission permission, Map<String, Object> properties);

    void setTimestamp(long timestamp);
}

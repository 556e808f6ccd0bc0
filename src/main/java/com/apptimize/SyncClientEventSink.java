/*
 * Adapts EventSink to a SyncClient: a timestamp is passed to sendTime, and a tracked event with
 * its permission and properties is passed to sendEvent.
 */
package com.apptimize;

import java.util.Map;

class SyncClientEventSink implements EventSink {

    final SyncClient syncClient;

    private SyncClientEventSink(SyncClient syncClient) {
        this.syncClient = syncClient;
    }

    @Override
    public void setTimestamp(long time) {
        syncClient.sendTime(time);
    }

    @Override
    public void trackEvent(String event, Permission permission, Map<String, Object> properties) {
        syncClient.sendEvent(event, permission, properties);
    }

    /**
     * Delegates to the private constructor, which keeps only the SyncClient.
     */
    SyncClientEventSink(SyncClient syncClient, VariantJson root) {
        this(syncClient);
    }

}

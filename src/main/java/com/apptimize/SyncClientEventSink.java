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
    public void trackEvent(String event, Permission filters, Map<String, Object> exclusions) {
        syncClient.sendEvent(event, filters, exclusions);
    }

    SyncClientEventSink(SyncClient syncClient, VariantJson root) {
        this(syncClient);
    }

}

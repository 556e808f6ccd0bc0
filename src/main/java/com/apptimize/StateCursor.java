package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the current state record and keeps a copy of it in an S2Provider until closed. */
class StateCursor {
    static final String RECORD_KEY = "stateRecord";
    private final S2Provider provider;
    private final SessionManager config;
    private MetaMetaData record;
    private boolean closed;

    // restore: start from the record stored earlier, if any
    StateCursor(S2Provider provider, SessionManager config, boolean restore) {
        this.provider = provider;
        this.config = config;
        if (restore) {
            Object stored = provider.getSnapshot().get(RECORD_KEY);
            if (stored instanceof String) {
                try {
                    record = MetaMetaData.fromJson(new JSONObject((String) stored), config);
                } catch (JSONException e) {
                    config.getEvents().dispatch(EventKeys.JSON_ERROR, e);
                }
            }
        }
    }

    synchronized MetaMetaData getRecord() {
        return record;
    }

    synchronized void record(MetaMetaData metaMetaData) {
        record = metaMetaData;
        if (closed) {
            return;
        }
        try {
            provider.edit().putString(RECORD_KEY, metaMetaData.toJson().toString()).commit();
        } catch (JSONException e) {
            config.getEvents().dispatch(EventKeys.JSON_ERROR, e);
        }
    }

    // stop keeping a copy: the record lives on in memory only
    synchronized void close() {
        closed = true;
        provider.edit().remove(RECORD_KEY).commit();
    }

    synchronized void reset() {
        record = null;
    }
}

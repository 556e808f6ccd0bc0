/*
 * A session with no backing data: it has no settings, no pending events, a zero count and no
 * config, and reset and close do nothing. It keeps the given event database but never reads it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptySession implements Session {
    final EventDatabase eventDatabase;

    @Override
    public String getSetting(String name) {
        return null;
    }

    @Override
    public List<JSONObject> pendingEvents() {
        return new ArrayList<JSONObject>();
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public JSONObject loadConfig() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void close() {

    }

    public EmptySession(EventDatabase eventDatabase) {
        this.eventDatabase = eventDatabase;
    }
}

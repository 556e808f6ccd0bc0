package com.apptimize;

import java.util.List;

import org.json.JSONObject;

// Read session over the event database.
public interface Session {
    String getSetting(String name);

    List<JSONObject> pendingEvents();

    int count();

    JSONObject loadConfig();

    void reset();

    void close();
}

package com.apptimize;

import java.util.List;

import org.json.JSONObject;

// Write session over the event database.
public interface WriteSession extends Session {
    void put(String key, String value);

    void remove(String key);

    void saveEvents(List<Event> events);

    void deleteEvents(List<JSONObject> records);
}

package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads and writes an AssignmentTracker's cache as the JSON stored under its Manager key
class TrackerListener {
    final AssignmentTracker tracker;

    TrackerListener(AssignmentTracker tracker) {
        this.tracker = tracker;
    }

    void restore(String stored) throws JSONException {
        tracker.cache.readJson(new JSONObject(stored));
    }

    String save() throws JSONException {
        return tracker.cache.toJson().toString();
    }
}

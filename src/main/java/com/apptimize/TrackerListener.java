package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Reads and writes an AssignmentTracker's cache as the JSON stored under its Manager key; as a state listener it
// hands the tracker the ids of each new snapshot and the assignments of each applied config.
class TrackerListener implements StateListener {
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

    @Override
    public void onChange(StateSnapshot oldSnapshot, StateSnapshot newSnapshot, SnapshotChange change) {
        tracker.update(newSnapshot);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(boolean success, ClientSession session) {
        for (Map.Entry<Long, Bucket> e : session.getAssignments().entrySet()) {
            tracker.track(e.getKey(), e.getValue().variantId);
        }
    }
}

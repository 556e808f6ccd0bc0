/*
 * Saves and restores listener state as one string per key. register maps keys to TrackerListeners,
 * load feeds each stored string to restore, and stop collects each save into one editor and
 * commits once. JSON errors go to the session's event dispatcher instead of propagating, so one
 * bad key does not stop the others.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

// Persists the AssignmentTracker's state in an S2Provider: each registered listener under its key
class Manager {
    static final String CONFIG_KEY = "assignments";

    final AssignmentTracker tracker;
    private final S2Provider store;
    private final SessionManager session;
    /**
     * ConcurrentHashMap lets register run while load or stop iterates, without
     * ConcurrentModificationException; registering an existing key replaces its listener.
     */
    private final Map<String, TrackerListener> listeners = new ConcurrentHashMap<String, TrackerListener>();

    Manager(AssignmentTracker tracker, S2Provider store, SessionManager session) {
        this.tracker = tracker;
        this.store = store;
        this.session = session;
    }

    void register(String key, TrackerListener listener) {
        listeners.put(key, listener);
    }

    void load() {
        final Map<String, ?> snapshot = store.getSnapshot();
        for (Map.Entry<String, TrackerListener> entry : listeners.entrySet()) {
            final Object stored = snapshot.get(entry.getKey());
            // A missing or non-string value is skipped, leaving that listener's state as it was.
            if (stored instanceof String) {
                try {
                    entry.getValue().restore((String) stored);
                } catch (JSONException e) {
                    session.getEvents().dispatch(EventKeys.JSON_ERROR, e);
                }
            }
        }
    }

    void stop() {
        final SharedPreferences.Editor editor = store.edit();
        for (Map.Entry<String, TrackerListener> entry : listeners.entrySet()) {
            try {
                editor.putString(entry.getKey(), entry.getValue().save());
            } catch (JSONException e) {
                session.getEvents().dispatch(EventKeys.JSON_ERROR, e);
            }
        }
        // All keys go out in one synchronous commit; a key whose save threw is not written, so its
        // previously stored value stays.
        editor.commit();
    }
}

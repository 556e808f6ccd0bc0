package com.apptimize;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

// A persistent key-value store of the SDK (one for secret, one for non-secret values).
public class S2Provider {
    private final SharedPreferences preferences;

    public S2Provider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    // a copy of everything stored
    public Map<String, ?> getSnapshot() {
        return new HashMap<String, Object>(preferences.getAll());
    }
}

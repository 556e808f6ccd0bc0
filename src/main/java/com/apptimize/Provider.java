package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Where a Criterion takes the data it compares: one named value of a FilterState
public abstract class Provider {
    private static final String TAG = Provider.class.getSimpleName();
    final String name;

    Provider(String name) {
        this.name = name;
    }

    public abstract Object getValue(FilterState state);

    // the JSON key Criterion.fromJson reads this provider kind from
    abstract String jsonKey();

    public void writeTo(JSONObject out) throws JSONException {
        out.put(jsonKey(), name);
    }

    // data of the SDK's own namespace (versions) compares as version strings
    public boolean comesFromDefaultNamespace(FilterState state) {
        return false;
    }

    public void onValueMissing() {
        Log2.logVerboseGated(TAG, name);
    }
}

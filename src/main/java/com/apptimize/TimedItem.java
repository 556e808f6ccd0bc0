package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A timed sub-item of an event (skipped while its start or end time is -1).
public interface TimedItem {
    long getStartTime();

    long getEndTime();

    JSONObject toJson() throws JSONException;
}

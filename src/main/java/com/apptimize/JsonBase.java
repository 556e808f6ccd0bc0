package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A value with a JSON form; subclasses give either toJson or getJson
public abstract class JsonBase {
    public JSONObject toJson() throws JSONException {
        return getJson();
    }

    public JSONObject getJson() throws JSONException {
        return toJson();
    }
}

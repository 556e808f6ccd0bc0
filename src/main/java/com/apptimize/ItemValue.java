package com.apptimize;

import org.json.JSONObject;

// A value that writes itself into a JSON record.
public interface ItemValue {
    void writeTo(JSONObject result);
}

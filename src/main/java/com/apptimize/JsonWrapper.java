/*
 * Holds a JSONObject given to its private constructor and exposes it through getJson.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonWrapper extends JsonBase {
    private JSONObject json;

    private JsonWrapper(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }
}

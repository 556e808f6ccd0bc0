package com.apptimize;

import org.json.JSONObject;

/**
 * One change attached to a selector path; its payload is handed to the ViewListener when the path matches.
 */
public class PendingChange {
    private final Object payload;

    public PendingChange(Object payload) {
        this.payload = payload;
    }

    /**
     * @return a PropertyBinding for {"property": name, "value": v}, a FeatureChange for {"event": type, "payload": p},
     * else a plain change carrying the JSON
     */
    public static PendingChange fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("property")) {
                return new PropertyBinding(object.optString("property"), object.opt("value"));
            }
            if (object.has("event")) {
                return new FeatureChange(object.optString("event"), object.opt("payload"));
            }
        }
        return new PendingChange(json);
    }

    public Object getPayload() {
        return payload;
    }
}

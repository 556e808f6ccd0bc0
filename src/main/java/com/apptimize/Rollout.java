package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// The rollout criteria of a config (read from and written to the config object itself)
public class Rollout {
    private final List<Criterion> criteria;

    private Rollout(List<Criterion> criteria) {
        this.criteria = criteria;
    }

    public static Rollout fromJson(JSONObject config, SessionManager session) throws JSONException {
        return new Rollout(Criterion.listFromJson(config.optJSONArray("rollout"), session));
    }

    public void writeTo(JSONObject config) throws JSONException {
        if (!criteria.isEmpty()) {
            config.put("rollout", Criterion.toJsonArray(criteria));
        }
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }
}

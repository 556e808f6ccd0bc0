package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// The targeting criteria of a config (read from and written to the config object itself)
public class Targeting {
    private final List<Criterion> criteria;

    private Targeting(List<Criterion> criteria) {
        this.criteria = criteria;
    }

    public static Targeting fromJson(JSONObject config, SessionManager session) throws JSONException {
        return new Targeting(Criterion.listFromJson(config.optJSONArray("targeting"), session));
    }

    public void writeTo(JSONObject config) throws JSONException {
        if (!criteria.isEmpty()) {
            config.put("targeting", Criterion.toJsonArray(criteria));
        }
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }
}

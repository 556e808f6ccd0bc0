/*
 * Holds a named condition parsed from a config JSON object, with its criteria built by Criterion
 * using the session, and writes it back in the same name/criteria form. As a tree node it has no
 * children and dispatches matching to the visitor's visit for a Condition.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A named condition of the config: its criteria
public class Condition implements TreeNode {
    private final String name;
    private final List<Criterion> criteria;

    private Condition(String name, List<Criterion> criteria) {
        this.name = name;
        this.criteria = criteria;
    }

    public static Condition fromJson(JSONObject json, SessionManager session) throws JSONException {
        // optString with a null default leaves the name null when it is absent, and a missing
        // criteria array is passed on as null to Criterion.listFromJson.
        return new Condition(json.optString("name", null), Criterion.listFromJson(json.optJSONArray("criteria"), session));
    }

    public JSONObject serialize() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("criteria", Criterion.toJsonArray(criteria));
        return json;
    }

    public String getName() {
        return name;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    @Override
    public boolean matches(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // A leaf node: the empty list means tree walks never descend into the criteria.
        return Collections.emptyList();
    }
}

package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// One step of a selector path: the properties a candidate must have.
public class Action implements TreeNode {
    private final Map<String, Object> properties;

    public Action(Map<String, Object> properties) {
        this.properties = properties == null ? new HashMap<String, Object>() : new HashMap<String, Object>(properties);
    }

    public static Action fromJson(JSONObject json, SessionManager sessionManager) {
        return new Action(JsonUtils.mapFromJson(json));
    }

    /**
     * Scores the candidate against this step: each property of this step must be equal (loosely) to the
     * candidate's property, else to the value the lookup gives for it.
     * @return the number of matched properties, or -1 if one does not match
     */
    public int matchScore(Action candidate, ValueLookup lookup) {
        int score = 0;
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String key = entry.getKey();
            Object actual = candidate.properties.containsKey(key) ? candidate.properties.get(key)
                    : (lookup != null ? lookup.lookup(key) : null);
            if (!Utils.looseEquals(entry.getValue(), actual)) {
                return -1;
            }
            score++;
        }
        return score;
    }

    public Object serialize() {
        return new JSONObject(properties);
    }

    public static JSONArray serialize(List<Action> actions) {
        JSONArray array = new JSONArray();
        if (actions != null) {
            for (Action action : actions) {
                array.put(action.serialize());
            }
        }
        return array;
    }

    @Override
    public boolean matches(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Action && properties.equals(((Action) o).properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}

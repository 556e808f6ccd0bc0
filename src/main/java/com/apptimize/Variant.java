/*
 * A config-tree node for one variant: an optional experiment id, a name, a type, a weight, a value
 * and path updates. The plain parser ignores "updates"; the session-taking one reuses it and adds
 * the parsed updates. toJson writes the id, name, weight and a non-null value, and adds updates
 * only when there are some; the type is never written. As a VariantRecord, describe returns its
 * JSON and resolve returns its named flag in the filter state.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One variant of an experiment: id, name, weight (percent) and the visual updates it applies
public class Variant extends VariantRecord {
    public static boolean debug = false;

    private final Long id;
    private final String name;
    private final String type;
    private final double weight;
    private final Object value;
    private final List<PathUpdate> entries;

    private Variant(Long id, String name, String type, double weight, Object value, List<PathUpdate> entries) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.weight = weight;
        this.value = value;
        // The updates are copied before being wrapped read-only, so later changes to the caller's
        // list do not show here.
        this.entries = Collections.unmodifiableList(new ArrayList<PathUpdate>(entries));
    }

    // the value it gives its variable is read as the variable's type
    public static Variant fromJson(JSONObject json, String type) throws JSONException {
        // A missing "id" gives null rather than 0, and a missing "weight" gives 0.0. The raw value
        // is unwrapped and then typed using the variable's type.
        return new Variant(json.has("id") ? json.getLong("id") : null, json.optString("name", null), type,
                json.optDouble("weight", 0.0), ConfigValue.typed(type, JsonUtils.unwrapJson(json.opt("value"))),
                new ArrayList<PathUpdate>());
    }

    // with the visual updates, which need the session to parse their selectors
    public static Variant fromJson(JSONObject json, String type, SessionManager session) throws JSONException {
        final Variant plain = fromJson(json, type);
        return new Variant(plain.id, plain.name, type, plain.weight, plain.value,
                PathUpdate.listFromJson(json.optJSONArray("updates"), session));
    }

    public static JSONObject toJson(Variant variant) throws JSONException {
        if (variant == null) {
            return null;
        }
        final JSONObject json = new JSONObject();
        // With org.json, putting a null id removes the key rather than writing null.
        json.put("id", variant.id);
        json.put("name", variant.name);
        json.put("weight", variant.weight);
        json.putOpt("value", variant.value);
        if (!variant.entries.isEmpty()) {
            final JSONArray updates = new JSONArray();
            for (PathUpdate update : variant.entries) {
                updates.put(update.serialize());
            }
            json.put("updates", updates);
        }
        return json;
    }

    public double getWeight() {
        return weight;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public List<PathUpdate> getEntries() {
        return entries;
    }

    @Override
    public Long getExperimentId() {
        return id;
    }

    @Override
    public Object describe(FilterState state) {
        try {
            return toJson(this);
        } catch (JSONException e) {
            // A serialization failure comes back as JSONObject.NULL instead of an exception.
            return JSONObject.NULL;
        }
    }

    // whether the variant's flag is set in the state
    @Override
    public Object resolve(FilterState state) {
        // Example: name "beta" with flags {beta: true} gives true. An unnamed variant, or a flag
        // that is absent, gives JSONObject.NULL.
        final Boolean flag = name == null ? null : state.getFlags().get(name);
        return flag == null ? JSONObject.NULL : flag;
    }

    @Override
    public List<TreeNode> getChildren() {
        return new ArrayList<TreeNode>(entries);
    }
}

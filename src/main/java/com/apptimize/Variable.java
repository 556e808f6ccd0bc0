/*
 * A config-tree node for a named variable, parsed from and written to JSON with its criteria and
 * variants. Each variant is parsed with the variable's "type" string, so its value is read as that
 * type. evaluate combines the criteria's results in three-valued logic. getChildren exposes the
 * variants so visitors descend into them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A named flag of the config, true where all its criteria match, with its variants
public class Variable implements TreeNode {
    private final String name;
    private final List<Criterion> criteria;
    private final List<Variant> variants;

    private Variable(String name, List<Criterion> criteria, List<Variant> variants) {
        this.name = name;
        this.criteria = criteria;
        // The list is wrapped read-only, so callers of getVariants cannot change it. The wrapper
        // still shows changes made to the list passed in.
        this.variants = Collections.unmodifiableList(variants);
    }

    public static Variable fromJson(JSONObject json, SessionManager session) throws JSONException {
        final List<Variant> variants = new ArrayList<Variant>();
        final JSONArray variantsJson = json.optJSONArray("variants");
        // A missing "variants" array gives a variable with no variants. A missing "name" makes
        // getString throw.
        for (int i = 0; variantsJson != null && i < variantsJson.length(); i++) {
            variants.add(Variant.fromJson(variantsJson.getJSONObject(i), json.optString("type", null), session));
        }
        return new Variable(json.getString("name"), Criterion.listFromJson(json.optJSONArray("criteria"), session), variants);
    }

    public JSONObject serialize() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("criteria", Criterion.toJsonArray(criteria));
        final JSONArray variantsJson = new JSONArray();
        for (Variant variant : variants) {
            variantsJson.put(Variant.toJson(variant));
        }
        json.put("variants", variantsJson);
        return json;
    }

    // three-valued AND of the criteria: null when one is indeterminate and none is false
    public Boolean evaluate(FilterState state) {
        // Example: true, null, true gives null; true, null, false returns false at the third; an
        // empty criteria list gives true.
        Boolean result = true;
        for (Criterion criterion : criteria) {
            final Boolean value = criterion.evaluate(state);
            if (value == null) {
                result = null;
            } else if (!value) {
                return false;
            }
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    @Override
    public boolean matches(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Each call returns a new list, so callers may change it freely.
        return new ArrayList<TreeNode>(variants);
    }
}

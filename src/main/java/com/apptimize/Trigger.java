/*
 * A config-tree leaf that holds two criterion lists and one RuleEntry, read from and written to
 * JSON. fromJson wraps the single "rule" object in a one-element array so RuleEntry's array parser
 * can read it, then takes element 0. serialize does the reverse by taking element 0 of a singleton
 * array. As a TreeNode it is seen by visitors through matches but reports no children, so tree
 * walks stop here.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A rule of the config that applies when any of its conditions match, or when all its optional
// conditions match and the config's targeting matched
public class Trigger implements TreeNode {
    private final List<Criterion> conditions;
    private final List<Criterion> optionalConditions;
    private final RuleEntry rule;

    private Trigger(List<Criterion> conditions, List<Criterion> optionalConditions, RuleEntry rule) {
        this.conditions = conditions;
        this.optionalConditions = optionalConditions;
        this.rule = rule;
    }

    public static Trigger fromJson(JSONObject json, SessionManager session) throws JSONException {
        final JSONArray rules = new JSONArray().put(json.getJSONObject("rule"));
        // A missing "conditions" or "optional_conditions" array reaches Criterion.listFromJson as
        // null from optJSONArray. A missing "rule" makes getJSONObject throw a JSONException
        // before either list is read.
        return new Trigger(Criterion.listFromJson(json.optJSONArray("conditions"), session),
                Criterion.listFromJson(json.optJSONArray("optional_conditions"), session),
                RuleEntry.fromJsonArray(rules).get(0));
    }

    public JSONObject serialize() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("conditions", Criterion.toJsonArray(conditions));
        json.put("optional_conditions", Criterion.toJsonArray(optionalConditions));
        json.put("rule", RuleEntry.toJsonArray(Collections.singletonList(rule)).get(0));
        return json;
    }

    public List<Criterion> getConditions() {
        return conditions;
    }

    public List<Criterion> getOptionalConditions() {
        return optionalConditions;
    }

    public RuleEntry getRule() {
        return rule;
    }

    @Override
    public boolean matches(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}

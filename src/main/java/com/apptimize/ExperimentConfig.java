/*
 * Holds one experiment definition read from a JSON object and can write it back to JSON. parse
 * checks the type, name, version and keys, hands targeting, rollout and each condition, action,
 * trigger and variable to their own fromJson methods, and passes the results to the private
 * constructor, which freezes every list. toJson reverses this, writing the optional arrays only
 * when they are non-empty. The query methods reach the conditions, actions, triggers and variables
 * through visitors passed to matches; each visitor fills a list or reference that the calling
 * method creates and then returns.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentConfig extends ParsedElement implements JsonSerializable, TreeNode {
    private final List<Action> actions;
    private final List<Condition> conditions;
    private final String name;
    /**
     * Unlike keys, these entries are not checked for emptiness, and the list may be empty after
     * parse.
     */
    private final List<String> optionalKeys;
    /**
     * After parse this holds at least one key, and every key is a non-empty string.
     */
    private final List<String> keys;
    private final Rollout rollout;
    private final Targeting targeting;
    private final List<Trigger> triggers;
    private final List<Variable> variables;
    /**
     * Instances built by parse always hold 4 here, because parse rejects every other type; the
     * no-arg constructor sets -1.
     */
    private final int type;
    private final int version;
    /**
     * Field names and error messages are chosen by position: parse uses entries 0 to 12 and toJson
     * uses entries 13 to 21.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
        };
    }

    /**
     * Each list is copied into a new ArrayList before it is wrapped, so later changes to the
     * caller's lists do not reach this object, and the getters hand out views that cannot be
     * modified. Targeting and rollout are stored as given.
     */
    private ExperimentConfig(int type, String name, int version, List<String> optionalKeys, List<String> keys, Targeting targeting, Rollout rollout, List<Condition> conditions, List<Action> actions, List<Trigger> triggers, List<Variable> variables) {
        this.type = type;
        this.name = name;
        this.version = version;
        this.optionalKeys = Collections.unmodifiableList(new ArrayList(optionalKeys));
        this.keys = Collections.unmodifiableList(new ArrayList(keys));
        this.targeting = targeting;
        this.rollout = rollout;
        this.conditions = Collections.unmodifiableList(new ArrayList(conditions));
        this.actions = Collections.unmodifiableList(new ArrayList(actions));
        this.triggers = Collections.unmodifiableList(new ArrayList(triggers));
        this.variables = Collections.unmodifiableList(new ArrayList(variables));
    }

    /**
     * Every field is null or -1 here; toJson, getTargetingRules and getRolloutRules dereference
     * these fields and so need an instance built by parse.
     */
    public ExperimentConfig() {
        this.type = -1;
        this.name = null;
        this.version = -1;
        this.optionalKeys = null;
        this.keys = null;
        this.targeting = null;
        this.rollout = null;
        this.conditions = null;
        this.actions = null;
        this.triggers = null;
        this.variables = null;
    }

    /**
     * Any failure, whether a ConfigException from the checks below or a JSONException from a
     * missing or mistyped field, leaves parse as the same throwable, without wrapping.
     */
    public static ExperimentConfig parse(JSONObject experimentObject, SessionManager sdkParameters) {
        try {
            int flowState = StoreEntry.state;
            int type = experimentObject.getInt(strings[9]);
            // Only type 4 is accepted; any other value skips the whole block and throws at the end
            // of the try.
            if (type == 4) {
                String name = experimentObject.getString(strings[5]);
                // Both null and "" are rejected, so a config must carry a non-empty name.
                if (name == null || "".equals(name)) {
                    throw new ConfigException(strings[11]);
                }
                int version = experimentObject.getInt(strings[8]);
                ArrayList optionalKeys = new ArrayList();
                // optJSONArray returns null when the field is absent, so optional keys may be left
                // out entirely; the keys array below uses getJSONArray, which throws instead.
                JSONArray optionalArray = experimentObject.optJSONArray(strings[12]);
                if (optionalArray != null) {
                    int optionalIndex = 0;
                    while (true) {
                        if (optionalIndex == optionalArray.length()) {
                            break;
                        }
                        optionalKeys.add(optionalArray.getString(optionalIndex));
                        optionalIndex++;
                        if (flowState != 0) {
                            FlagHolder.flag = !FlagHolder.flag;
                            break;
                        }
                    }
                }
                ArrayList keys = new ArrayList();
                JSONArray keysArray = experimentObject.getJSONArray(strings[4]);
                int keyIndex = 0;
                while (true) {
                    if (keyIndex == keysArray.length()) {
                        break;
                    }
                    String key = keysArray.getString(keyIndex);
                    // A single empty entry rejects the whole config, even when the other keys are
                    // valid.
                    if (key == null || "".equals(key)) {
                        throw new ConfigException(strings[7]);
                    }
                    keys.add(key);
                    keyIndex++;
                    if (flowState != 0) {
                        break;
                    }
                }
                // Reached for an empty array such as "keys": [], because the loop then adds
                // nothing.
                if (keys.size() == 0) {
                    throw new ConfigException(strings[3]);
                }
                // Targeting and rollout receive the whole experiment object, not a nested field,
                // so they read their own fields beside the ones parsed here.
                Targeting targeting = Targeting.fromJson(experimentObject, sdkParameters);
                Rollout rollout = Rollout.fromJson(experimentObject, sdkParameters);
                ArrayList conditions = new ArrayList();
                JSONArray conditionsArray = experimentObject.optJSONArray(strings[0]);
                if (conditionsArray != null) {
                    int conditionIndex = 0;
                    while (true) {
                        if (conditionIndex == conditionsArray.length()) {
                            break;
                        }
                        // Each array element must be a JSON object; getJSONObject throws for any
                        // other element, and that aborts the parse.
                        conditions.add(Condition.fromJson(conditionsArray.getJSONObject(conditionIndex), sdkParameters));
                        conditionIndex++;
                        if (flowState != 0) {
                            break;
                        }
                    }
                }
                ArrayList actions = new ArrayList();
                JSONArray actionsArray = experimentObject.optJSONArray(strings[6]);
                if (actionsArray != null) {
                    int actionIndex = 0;
                    while (true) {
                        if (actionIndex == actionsArray.length()) {
                            break;
                        }
                        actions.add(Action.fromJson(actionsArray.getJSONObject(actionIndex), sdkParameters));
                        actionIndex++;
                        if (flowState != 0) {
                            break;
                        }
                    }
                }
                ArrayList triggers = new ArrayList();
                JSONArray triggersArray = experimentObject.optJSONArray(strings[10]);
                if (triggersArray != null) {
                    int triggerIndex = 0;
                    while (true) {
                        if (triggerIndex == triggersArray.length()) {
                            break;
                        }
                        triggers.add(Trigger.fromJson(triggersArray.getJSONObject(triggerIndex), sdkParameters));
                        triggerIndex++;
                        if (flowState != 0) {
                            break;
                        }
                    }
                }
                ArrayList variables = new ArrayList();
                JSONArray variablesArray = experimentObject.optJSONArray(strings[2]);
                if (variablesArray != null) {
                    int variableIndex = 0;
                    while (true) {
                        if (variableIndex >= variablesArray.length()) {
                            break;
                        }
                        variables.add(Variable.fromJson(variablesArray.getJSONObject(variableIndex), sdkParameters));
                        variableIndex++;
                        if (flowState != 0) {
                            break;
                        }
                    }
                }
                return new ExperimentConfig(type, name, version, optionalKeys, keys, targeting, rollout, conditions, actions, triggers, variables);
            }
            throw new ConfigException(strings[1]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            int flowState = StoreEntry.state;
            JSONObject object = new JSONObject();
            // Type, name, version and keys are always written; the other arrays are written only
            // when they are non-empty.
            object.put(strings[17], this.type);
            object.put(strings[19], this.name);
            object.put(strings[21], this.version);
            // An empty optional-key list is left out, so a config parsed without that array is
            // written back without it.
            if (!this.optionalKeys.isEmpty()) {
                JSONArray optionalArray = new JSONArray();
                for (String key : this.optionalKeys) {
                    optionalArray.put(key);
                    if (flowState != 0) {
                        break;
                    }
                }
                object.put(strings[15], optionalArray);
            }
            JSONArray keysArray = new JSONArray();
            for (String key : this.keys) {
                keysArray.put(key);
                if (flowState != 0) {
                    break;
                }
            }
            object.put(strings[16], keysArray);
            // Targeting and rollout put their own fields straight into this object instead of
            // under a nested key.
            this.targeting.writeTo(object);
            this.rollout.writeTo(object);
            if (!this.conditions.isEmpty()) {
                JSONArray conditionsArray = new JSONArray();
                for (Condition condition : this.conditions) {
                    conditionsArray.put(condition.serialize());
                    if (flowState != 0) {
                        break;
                    }
                }
                object.put(strings[20], conditionsArray);
            }
            if (!this.actions.isEmpty()) {
                JSONArray actionsArray = new JSONArray();
                for (Action action : this.actions) {
                    actionsArray.put(action.serialize());
                    if (flowState != 0) {
                        break;
                    }
                }
                object.put(strings[14], actionsArray);
            }
            if (!this.triggers.isEmpty()) {
                JSONArray triggersArray = new JSONArray();
                for (Trigger trigger : this.triggers) {
                    triggersArray.put(trigger.serialize());
                    if (flowState != 0) {
                        break;
                    }
                }
                object.put(strings[18], triggersArray);
            }
            if (!this.variables.isEmpty()) {
                JSONArray variablesArray = new JSONArray();
                for (Variable variable : this.variables) {
                    variablesArray.put(variable.serialize());
                    if (flowState != 0) {
                        break;
                    }
                }
                object.put(strings[13], variablesArray);
            }
            return object;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    @Override
    public List<String> getKeys() {
        return this.keys;
    }

    /**
     * The criteria come from the Targeting object read by parse.
     */
    public List<Criterion> getTargetingRules() {
        return this.targeting.getCriteria();
    }

    public List<Criterion> getRolloutRules() {
        return this.rollout.getCriteria();
    }

    public List<Variable> getVariables() {
        return this.variables;
    }

    public List<Action> getActions() {
        return this.actions;
    }

    public Variant findVariantById(long id) {
        // The AtomicReference only carries the finder's result back to this method; the method
        // returns null unless the finder stores a variant.
        AtomicReference result = new AtomicReference();
        matches(new SearchVisitor(new VariantByIdFinder(this, id, result)));
        return (Variant) result.get();
    }

    @Override
    public List<PathUpdate> getEntries() {
        ArrayList entries = new ArrayList();
        // EntryCollector adds to the list during the traversal, so the list is complete only after
        // matches returns.
        matches(new TraversalVisitor(new EntryCollector(this, entries)));
        return entries;
    }

    public List<Trigger> getTriggers() {
        return this.triggers;
    }

    public List<Variant> collectVariants() {
        ArrayList variants = new ArrayList();
        matches(new TraversalVisitor(new VariantCollector(this, variants)));
        return variants;
    }

    public List<VariantRecord> collectRecords() {
        ArrayList records = new ArrayList();
        matches(new TraversalVisitor(new RecordCollector(this, records)));
        return records;
    }

    @Override
    public boolean matches(NodeVisitor visitor) {
        // The visitor decides how far to walk, normally through getChildren, and its result is
        // returned unchanged.
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Children are listed in a fixed order: conditions, then actions, triggers and variables.
        // Targeting and rollout are not included, and each call builds a new list.
        ArrayList children = new ArrayList();
        children.addAll(this.conditions);
        children.addAll(this.actions);
        children.addAll(this.triggers);
        children.addAll(this.variables);
        return Collections.unmodifiableList(children);
    }

    // Strings are stored XOR-encoded with a five-step rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2 and uses
            // the third key.
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning makes every decoded copy of equal text the same String instance.
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape. The RuntimeException return type lets
        // callers write throw sneakyThrow(t), so the compiler treats the call as ending the
        // method.
        throw (T) thrown;
    }
}

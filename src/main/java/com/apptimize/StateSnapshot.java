/*
 * An immutable-looking holder built once from the applied state. Maps and the rule list are
 * wrapped as read-only views, and sets are copied. isValid tells callers whether there is a record
 * to apply.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Snapshot of the applied config state: the state record, flag and group payloads, and the active keys.
public class StateSnapshot {
    private final MetaMetaData record;
    private final Map<String, ConfigValue> configs;
    private final Map<String, ConfigValue> groups;
    private final Map<String, Long> audienceHashes;
    private final Set<Long> flagKeys;
    private final Set<String> groupKeys;
    private final List<RuleEntry> rules;

    public StateSnapshot(MetaMetaData record, Map<String, ConfigValue> configs, Map<String, ConfigValue> groups, Map<String, Long> audienceHashes, Set<Long> flagKeys, Set<String> groupKeys, List<RuleEntry> rules) {
        this.record = record;
        // Null maps become empty maps. A non-null map is wrapped, not copied, so later changes the
        // caller makes to it still show through this read-only view.
        this.configs = configs == null ? Collections.<String, ConfigValue>emptyMap() : Collections.unmodifiableMap(configs);
        this.groups = groups == null ? Collections.<String, ConfigValue>emptyMap() : Collections.unmodifiableMap(groups);
        this.audienceHashes = audienceHashes == null ? Collections.<String, Long>emptyMap() : Collections.unmodifiableMap(audienceHashes);
        // Sets are copied, so the caller's later changes do not reach the snapshot, but the copies
        // handed out by the getters can be modified.
        this.flagKeys = flagKeys == null ? new HashSet<Long>() : new HashSet<Long>(flagKeys);
        this.groupKeys = groupKeys == null ? new HashSet<String>() : new HashSet<String>(groupKeys);
        this.rules = rules == null ? Collections.<RuleEntry>emptyList() : Collections.unmodifiableList(rules);
    }

    public MetaMetaData getRecord() {
        return record;
    }

    // a snapshot without a state record carries nothing to apply
    public boolean isValid() {
        return record != null;
    }

    public Set<Long> getFlagKeys() {
        return flagKeys;
    }

    public Set<String> getGroupKeys() {
        return groupKeys;
    }

    public Map<String, ConfigValue> getConfigs() {
        return configs;
    }

    // the flag payloads, as logged by the debug logger
    public Map<String, ConfigValue> getValue() {
        return configs;
    }
}

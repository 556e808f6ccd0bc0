/*
 * Tracks which remote list URLs configs need and serves the fetched lists for them. requiredKeys
 * walks a config's targeting and rollout rules and the criteria of its direct child triggers,
 * conditions and variables, asking each criterion for its keys in the given filter state.
 * registerKeys adds such keys to a shared registered set. getSettingsMap joins the registered keys
 * with the lists already present in the loaded map.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

// Remote audience lists: the URLs the configs' criteria need and the lists fetched for them
public class SettingsOwner {
    static final String TAG = SettingsOwner.class.getSimpleName();

    // the FilterState a config of a given version is evaluated in
    public interface StateSource {
        States current();
    }

    public interface States {
        FilterState find(int version);
    }

    StateSource stateSource;
    final ExecutorService executor;
    final Map<String, Set<String>> loaded = new ConcurrentHashMap<String, Set<String>>();
    /**
     * Wrapped as a synchronized set; getSettingsMap still locks on it while iterating, as the
     * wrapper requires.
     */
    private final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());

    public SettingsOwner(StateSource stateSource, ExecutorService executor) {
        this.stateSource = stateSource;
        this.executor = executor;
    }

    // the list URLs of every criterion of the config
    static Set<String> requiredKeys(ExperimentConfig config, FilterState state) {
        // URLs that several criteria share collapse into one entry here.
        final Set<String> keys = new HashSet<String>();
        addKeys(keys, config.getTargetingRules(), state);
        addKeys(keys, config.getRolloutRules(), state);
        // Only direct children are checked; nodes nested below them are not searched.
        for (TreeNode node : config.getChildren()) {
            if (node instanceof Trigger) {
                addKeys(keys, ((Trigger) node).getConditions(), state);
                addKeys(keys, ((Trigger) node).getOptionalConditions(), state);
            } else if (node instanceof Condition) {
                addKeys(keys, ((Condition) node).getCriteria(), state);
            } else if (node instanceof Variable) {
                addKeys(keys, ((Variable) node).getCriteria(), state);
            }
        }
        return keys;
    }

    private static void addKeys(Set<String> keys, List<Criterion> criteria, FilterState state) {
        for (Criterion criterion : criteria) {
            keys.addAll(criterion.keysFor(state));
        }
    }

    static void registerKeys(SettingsOwner owner, Set<String> keys) {
        owner.registered.addAll(keys);
    }

    // the loaded lists of the registered URLs, as FilterState groups
    public Map<String, Set<String>> getSettingsMap() {
        final Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        synchronized (registered) {
            // Registered keys without a loaded list are left out, so the map can be smaller than
            // the registered set; the list sets are shared, not copied.
            for (String key : registered) {
                final Set<String> list = loaded.get(key);
                if (list != null) {
                    map.put(key, list);
                }
            }
        }
        return map;
    }
}

/*
 * Records matching conditions into maps the caller owns and reads later. Each condition the filter
 * context accepts is added to the collector and stored in the payload as a group-type ConfigValue
 * set to true under the condition's name. Its audience hash is written through ValueMatcher. The
 * collector and context are set through the static setters and must be in place before record
 * runs.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/** Group payload: a ConfigValue (value true) and an audience hash for each matching condition. */
class TrackingContext {
    static final String GROUP_TYPE = "group";
    private final Map<String, ConfigValue> payload;
    private final Map<String, Long> audienceHashes;
    private final SessionManager config;
    private TrackingCollector collector;
    private FilterContext context;

    TrackingContext(Map<String, ConfigValue> payload, Map<String, Long> audienceHashes, List<RuleEntry> pendingRules, SessionManager config) {
        this.payload = payload;
        this.audienceHashes = audienceHashes;
        this.config = config;
    }

    void record(Condition condition) {
        // A condition the context rejects leaves the collector, payload and hashes unchanged.
        if (!context.accept(condition)) {
            return;
        }
        collector.add(condition);
        ConfigValue value = new ConfigValue(GROUP_TYPE, condition.getName(), Boolean.TRUE);
        // A later condition with the same name replaces the earlier payload entry.
        payload.put(value.getName(), value);
        ValueMatcher.putAudienceHash(condition, audienceHashes, config);
    }

    /**
     * Returns the collector it stores, as an assignment expression would.
     */
    static TrackingCollector setCollector(TrackingContext state, TrackingCollector collector) {
        return state.collector = collector;
    }

    static FilterContext setContext(TrackingContext state, FilterContext context) {
        return state.context = context;
    }
}

/*
 * Runs as one step of a matcher chain. For each node the next filter accepts, it writes results
 * into maps passed in at construction; the caller owns these maps and reads them afterwards. The
 * collector and next filter are set through the static setters and must be set before apply runs.
 * putAudienceHash is shared with TrackingContext, so both write hashes the same way.
 */
package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;

import org.json.JSONException;

/** Writes the applied variants into the payload: one ConfigValue per variable (the value its variant gives it), the variant
 *  ids into the active tests, their buckets (the earlier ones kept) into the assignments; audience hashes of the
 *  matching conditions. */
class ValueMatcher extends ChainedMatcher {
    private final Map<Long, Bucket> previous;
    private final Map<Long, Bucket> assigned;
    private final Set<Long> activeTests;
    private final Map<String, ConfigValue> payload;
    private final Map<String, Long> audienceHashes;
    private final SessionManager config;
    private Collector collector;
    private Filter next;

    ValueMatcher(Map<Long, Bucket> previous, Map<Long, Bucket> assigned, Set<Long> activeTests, Map<String, ConfigValue> payload, Map<String, Long> audienceHashes, List<RuleEntry> pendingRules, SessionManager config) {
        super(null, null);
        this.previous = previous;
        this.assigned = assigned;
        this.activeTests = activeTests;
        this.payload = payload;
        this.audienceHashes = audienceHashes;
        this.config = config;
    }

    @Override
    void apply(TreeNode node) {
        // A Variant takes its variable from collector.current(), so the collector must already be
        // on the enclosing Variable.
        if (node instanceof Variant && next.accept(node)) {
            Variant variant = (Variant) node;
            Variable variable = collector.current();
            Long id = variant.getExperimentId();
            if (id != null) {
                activeTests.add(id);
                Bucket bucket = previous.get(id);
                // A bucket already in previous for this id is reused, so an earlier assignment
                // carries over. Only ids without one get a new Bucket named after the variable.
                assigned.put(id, bucket != null ? bucket : new Bucket(id, variable.getName()));
            }
            // Variables with the same name overwrite each other's payload entry, and the last one
            // applied wins.
            ConfigValue value = new ConfigValue(variant.getType(), variable.getName(), variant.getValue());
            payload.put(value.getName(), value);
        } else if (node instanceof Condition && next.accept(node)) {
            putAudienceHash((Condition) node, audienceHashes, config);
        }
    }

    // hash of the condition's criteria, under its name
    static void putAudienceHash(Condition condition, Map<String, Long> audienceHashes, SessionManager config) {
        try {
            Adler32 hash = new Adler32();
            // Adler32 over the UTF-8 bytes of the serialized condition gives equal hashes for
            // identical JSON text. A serialization error is dispatched as JSON_ERROR and no hash
            // is stored.
            hash.update(condition.serialize().toString().getBytes(StandardCharsets.UTF_8));
            audienceHashes.put(condition.getName(), hash.getValue());
        } catch (JSONException e) {
            config.getEvents().dispatch(EventKeys.JSON_ERROR, e);
        }
    }

    static Collector setCollector(ValueMatcher matcher, Collector collector) {
        return matcher.collector = collector;
    }

    static Filter setNext(ValueMatcher matcher, Filter next) {
        return matcher.next = next;
    }
}

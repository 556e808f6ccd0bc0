/*
 * Under the instance lock, it keeps rule-to-variant pairs with a time for each rule, plus one
 * shared time for the set of seen ids, and round-trips them through JSON. The getters hand out
 * copies, and both add methods report whether anything changed.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Rule -> variant assignments and the ids seen, each with the time it was last recorded
class AssignmentCache {
    private final Map<Long, Long> assignments = new HashMap<Long, Long>();
    private final Map<Long, Long> assignedAt = new HashMap<Long, Long>();
    private final Set<Long> seen = new HashSet<Long>();
    private long seenAt;

    synchronized Map<Long, Long> getAssignments() {
        return new HashMap<Long, Long>(assignments);
    }

    synchronized Set<Long> getSeen() {
        return new HashSet<Long>(seen);
    }

    // true if the set of seen ids changed
    synchronized boolean addSeen(Set<Long> ids, long timestamp) {
        // An empty or already covered set changes nothing and keeps seenAt; with seen {1,2}, ids
        // {2} returns false, while ids {2,3} adds 3 and returns true.
        if (ids == null || seen.containsAll(ids)) {
            return false;
        }
        seen.addAll(ids);
        seenAt = timestamp;
        return true;
    }

    // true if the rule had no assignment or another variant
    synchronized boolean addAssignment(long rule, long variant, long timestamp) {
        final Long previous = assignments.put(rule, variant);
        assignedAt.put(rule, timestamp);
        // previous is unboxed for the comparison; recording 7→2 twice returns true then false, and
        // 7→3 then returns true. The time is refreshed even when the variant is unchanged.
        return previous == null || previous != variant;
    }

    synchronized boolean contains(long rule) {
        return assignments.containsKey(rule);
    }

    synchronized JSONObject toJson() throws JSONException {
        final JSONArray rules = new JSONArray();
        for (Map.Entry<Long, Long> entry : assignments.entrySet()) {
            rules.put(new JSONObject().put("rule", entry.getKey()).put("variant", entry.getValue())
                    .put("time", assignedAt.get(entry.getKey())));
        }
        return new JSONObject().put("assignments", rules).put("seen", new JSONArray(seen)).put("seenTime", seenAt);
    }

    /**
     * Merges into the current contents without clearing them; a missing key throws JSONException
     * and leaves the entries read before it in place.
     */
    synchronized void readJson(JSONObject json) throws JSONException {
        final JSONArray rules = json.getJSONArray("assignments");
        for (int i = 0; i < rules.length(); i++) {
            final JSONObject rule = rules.getJSONObject(i);
            assignments.put(rule.getLong("rule"), rule.getLong("variant"));
            assignedAt.put(rule.getLong("rule"), rule.getLong("time"));
        }
        final JSONArray ids = json.getJSONArray("seen");
        for (int i = 0; i < ids.length(); i++) {
            seen.add(ids.getLong(i));
        }
        seenAt = json.getLong("seenTime");
    }
}

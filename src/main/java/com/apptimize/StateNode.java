/*
 * Contract for nodes that serialise to JSON, expose their action records and root matcher, and
 * update or collect nodes while tracking a set of nodes already visited.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface StateNode {
    JSONObject toJson();
    List<Action> getRecords();
    void update(boolean highPriority, Set<StateNode> visited);
    ComponentMatcher getRoot();
    void collectInto(Set<StateNode> nodes);
}

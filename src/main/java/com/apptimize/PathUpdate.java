/*
 * Leaf TreeNode pairing a selector path of Actions with the PendingChanges for the views it
 * reaches, read from and written back to JSON. fromJson requires a "path" array but treats
 * "changes" as optional, and each change goes through PendingChange.fromJson, which picks the
 * subclass from the JSON keys. Both lists are read-only copies, so later edits to the lists passed
 * in do not reach the node.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Visual changes for the views a selector path reaches
public class PathUpdate implements TreeNode {
    final List<Action> path;
    final List<PendingChange> changes;

    public PathUpdate(List<Action> path, List<PendingChange> changes) {
        this.path = Collections.unmodifiableList(new ArrayList<Action>(path));
        this.changes = Collections.unmodifiableList(new ArrayList<PendingChange>(changes));
    }

    public static PathUpdate fromJson(JSONObject json, SessionManager session) throws JSONException {
        final List<Action> path = new ArrayList<Action>();
        // getJSONArray throws JSONException when "path" is missing, failing the whole update; an
        // empty array gives an empty path.
        final JSONArray pathJson = json.getJSONArray("path");
        for (int i = 0; i < pathJson.length(); i++) {
            path.add(Action.fromJson(pathJson.getJSONObject(i), session));
        }
        final List<PendingChange> changes = new ArrayList<PendingChange>();
        final JSONArray changesJson = json.optJSONArray("changes");
        // A missing or non-array "changes" yields an update with no changes.
        for (int i = 0; changesJson != null && i < changesJson.length(); i++) {
            changes.add(PendingChange.fromJson(changesJson.get(i)));
        }
        return new PathUpdate(path, changes);
    }

    public static List<PathUpdate> listFromJson(JSONArray array, SessionManager session) throws JSONException {
        final List<PathUpdate> updates = new ArrayList<PathUpdate>();
        // A null array gives an empty list; one malformed entry aborts the whole list.
        for (int i = 0; array != null && i < array.length(); i++) {
            updates.add(fromJson(array.getJSONObject(i), session));
        }
        return updates;
    }

    public JSONObject serialize() throws JSONException {
        final JSONObject json = new JSONObject();
        final JSONArray pathJson = new JSONArray();
        for (Action action : path) {
            pathJson.put(action.serialize());
        }
        json.put("path", pathJson);
        final JSONArray changesJson = new JSONArray();
        for (PendingChange change : changes) {
            changesJson.put(change.getPayload());
        }
        json.put("changes", changesJson);
        return json;
    }

    @Override
    public boolean matches(NodeVisitor visitor) {
        // Hands only itself to the visitor; with no children, a traversal stops here.
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}

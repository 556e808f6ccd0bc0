/*
 * Fills itself, in order, with the variable's name, the given type, its nested type and its
 * default value under the keyNames entries. A null default is stored as JSONObject.NULL rather
 * than left out, and the client and variable are kept for the caller.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// JSON description of one registered variable, sent to the dashboard.
class VariableEvent extends JSONObject {
    private static final String[] keyNames = {"", "", "", ""};
    final SyncClient syncClient;
    final ApptimizeVar<?> variable;

    VariableEvent(SyncClient syncClient, ApptimizeVar<?> variable, String type, Object defaultValue) throws JSONException {
        this.syncClient = syncClient;
        this.variable = variable;
        put(keyNames[0], VariableUtils.getName(variable));
        put(keyNames[1], type);
        put(keyNames[2], VariableUtils.getNestedType(variable));
        put(keyNames[3], defaultValue == null ? JSONObject.NULL : defaultValue);
    }
}

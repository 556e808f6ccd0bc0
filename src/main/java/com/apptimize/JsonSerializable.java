/*
 * An object that can produce its own JSON object form.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson();
}

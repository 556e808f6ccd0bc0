package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Hands a log line that is not local-only to the debug log.
class ru {
    static void a(String level, String tag, String message, Throwable throwable) {
        if (!DebugLogger.enabled) {
            return;
        }
        try {
            JSONObject line = new JSONObject().put("level", level).put("tag", tag).put("message", message);
            if (throwable != null) {
                line.put("stack", Log2.stackTraceToString(throwable));
            }
            DebugLogger.writeLog(level, line);
        } catch (JSONException ignored) {
        }
    }
}

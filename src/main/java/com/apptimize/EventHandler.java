/*
 * Lifecycle contract for components that are started, stopped and fed JSON messages.
 */
package com.apptimize;

import org.json.JSONObject;

public interface EventHandler {
    public void start();
    public void stop();
    public void handle(JSONObject message);
}

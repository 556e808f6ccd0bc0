/*
 * Callbacks for dashboard messages: start and stop, plus one method for each kind of update, each
 * receiving that message's JSON.
 */
package com.apptimize;

import org.json.JSONObject;

public interface DashboardMessageListener {
    void onFeaturesUpdated(JSONObject json);

    void onEventsUpdated(JSONObject json);

    void onExperimentsUpdated(JSONObject json);

    void onStart();

    void onVariantsUpdated(JSONObject json);

    void onConfigUpdated(JSONObject json);

    void onSettingsLoaded(JSONObject newRemoteSettings);

    void onStop();
}

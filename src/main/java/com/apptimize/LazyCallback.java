/*
 * Routes dashboard callbacks to the presenter manager. Variant updates are queued with the thread
 * checker's runOnThread as a WysiwygDataHandler. Feature, event, experiment, config and settings
 * messages are each wrapped in a MessageRunnable and passed to run. Start flushes the manager, and
 * stop marks the screenshot reporter dirty.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Dashboard messages for the visual editor: variant previews are applied to the current activity,
 * the other messages go to the screenshot reporter.
 */
class LazyCallback implements DashboardMessageListener {
    final PresenterManager manager;

    LazyCallback(PresenterManager manager, EmptyMarker marker) {
        this.manager = manager;
    }

    /**
     * These five message kinds share this one path, so they differ only in the JSON they carry.
     */
    private void post(JSONObject json) {
        manager.threadChecker.run(new MessageRunnable(this, json));
    }

    @Override
    public void onVariantsUpdated(JSONObject json) {
        manager.threadChecker.runOnThread(new WysiwygDataHandler(this, json));
    }

    @Override
    public void onFeaturesUpdated(JSONObject json) {
        post(json);
    }

    @Override
    public void onEventsUpdated(JSONObject json) {
        post(json);
    }

    @Override
    public void onExperimentsUpdated(JSONObject json) {
        post(json);
    }

    @Override
    public void onConfigUpdated(JSONObject json) {
        post(json);
    }

    @Override
    public void onSettingsLoaded(JSONObject json) {
        post(json);
    }

    @Override
    public void onStart() {
        manager.flush();
    }

    @Override
    public void onStop() {
        manager.screenshotReporter.markDirty();
    }
}

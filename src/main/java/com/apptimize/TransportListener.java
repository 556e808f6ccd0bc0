package com.apptimize;

import org.json.JSONObject;

// Hands each message of the dashboard connection to its SyncClient.
class TransportListener implements EventHandler {
    final SyncClient client;

    TransportListener(SyncClient client, Object marker) {
        this.client = client;
    }

    @Override
    public void start() {
        if (client.handler != null) {
            client.handler.onStart();
        }
    }

    @Override
    public void stop() {
        // the server must say it is ready again after a reconnect
        client.setReady(false);
    }

    @Override
    public void handle(JSONObject message) {
        client.dispatchMessage(message, client.settings);
    }
}

package com.apptimize;

// Told by the SettingsStore when its user state changes; passes it on to the SyncClient.
class SettingsListener {
    final SyncClient client;

    SettingsListener(SyncClient client, Object marker) {
        this.client = client;
    }

    void onChanged() {
        client.onAttributesChanged();
    }
}

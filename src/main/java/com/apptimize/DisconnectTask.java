package com.apptimize;

// Task of WebSocketClient's debounced scheduler: drops the connection.
class DisconnectTask extends FlagHolder {
    final WebSocketClient client;

    DisconnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.disconnect();
    }
}

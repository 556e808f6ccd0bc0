package com.apptimize;

// Task of WebSocketClient's debounced scheduler: drops the connection.
class SyntheticArgs extends FlagHolder {
    final WebSocketClient client;

    SyntheticArgs(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.disconnect();
    }
}

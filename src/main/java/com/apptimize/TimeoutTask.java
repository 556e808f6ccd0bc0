package com.apptimize;

import java.util.TimerTask;

// Reconnect timer: opens the connection again once the delay is over.
class TimeoutTask extends TimerTask {
    final WebSocketClient client;

    TimeoutTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.markConnecting();
    }
}

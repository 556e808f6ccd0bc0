package com.apptimize;

// States of WebSocketClient's connection.
enum WebSocketState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    CLOSING,
    DISCONNECTING,
    RECONNECT_SCHEDULED
}

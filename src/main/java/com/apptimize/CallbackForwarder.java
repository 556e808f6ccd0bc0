/*
 * Adapts socket callbacks onto a WebSocketClient, so open, text and binary events each go to one
 * matching client handler.
 */
package com.apptimize;

class CallbackForwarder implements SocketCallback {
    final WebSocketClient client;

    CallbackForwarder(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void onOpen() {
        client.onOpened();
    }

    @Override
    public void onText(String message) {
        client.handleText(message);
    }

    @Override
    public void onBytes(byte[] bytes) {
        client.handleBinary(bytes);
    }

    @Override
    public void onError(int closeCode, String reason) {
        // The close code is dropped, and only the reason goes to the reconnect scheduling.
        client.scheduleReconnect(reason);
    }

    @Override
    public void onException(Exception error) {
        // The error is handed to the client first, and the client is disconnected afterwards.
        client.handleError(error);
        client.disconnect();
    }
}

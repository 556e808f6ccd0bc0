/*
 * Turns the session store's ready signal into marking the WebSocketClient as connecting.
 */
package com.apptimize;

class TransportCallbackImpl implements TransportCallback {
    final WebSocketClient client;

    TransportCallbackImpl(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void onReady() {
        client.markConnecting();
    }
}

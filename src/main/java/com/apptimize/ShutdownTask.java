/*
 * Holds a messenger client and one message, and when run passes that message to the client's
 * sendWithRetry.
 */
package com.apptimize;

import android.os.Message;

class ShutdownTask extends FlagHolder {
    final MessengerServiceClient client;
    final Message message;

    ShutdownTask(MessengerServiceClient client, Message message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run() {
        client.sendWithRetry(message);
    }
}

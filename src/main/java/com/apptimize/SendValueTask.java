/*
 * Runnable task that holds a client and one message and, when run, passes the message to the
 * client's sendWithRetry.
 */
package com.apptimize;

import android.os.Message;

class SendValueTask extends FlagHolder {
    final MessengerServiceClient client;
    final Message message;

    SendValueTask(MessengerServiceClient client, Message message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run() {
        client.sendWithRetry(message);
    }
}

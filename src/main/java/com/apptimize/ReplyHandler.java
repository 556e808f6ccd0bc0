/*
 * Handler on the given looper: message code 1 goes to checkMismatch and code 3 to scheduleRefresh
 * on the client.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Handles what ApptimizeService relays from other processes: events (1) and values (3).
class ReplyHandler extends Handler {
    final MessengerServiceClient client;

    ReplyHandler(MessengerServiceClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                client.checkMismatch(msg);
                break;
            case 3:
                client.scheduleRefresh(msg);
                break;
            default:
                // Any other code goes to Handler's default handleMessage, which does nothing.
                super.handleMessage(msg);
        }
    }
}

/*
 * Implements the messenger contract with only getMessenger doing any work, while event recording
 * and both message callbacks ignore their input.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class MessengerClient extends MessengerBase {
    private Messenger messenger = null;

    @Override
    public void recordEvent(String event, long timestamp) {
    }

    @Override
    public Messenger getMessenger() {
        // Created on the first call and then reused. The no-argument Handler binds to the calling
        // thread's Looper, so that first call must come from a thread that has one.
        if (messenger == null) {
            messenger = new Messenger(new Handler());
        }
        return messenger;
    }

    @Override
    public void onReply(Message message) {
    }

    @Override
    public void handleMessage(Message message) {
    }
}

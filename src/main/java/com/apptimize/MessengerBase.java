/*
 * Declares the contract for a Messenger-backed endpoint: supplying a Messenger, recording
 * timestamped events, and handling incoming and reply messages.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessengerBase {
    abstract void recordEvent(String description, long timestamp);

    abstract Messenger getMessenger();

    abstract void onReply(Message message);

    abstract void handleMessage(Message message);
}

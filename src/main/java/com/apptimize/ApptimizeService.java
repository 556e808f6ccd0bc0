/*
 * The Messenger hands every incoming message to RelayHandler on the main looper, so only that
 * thread touches the two maps and they need no locking. Clients map their reply Messenger to an
 * int id, and stored values map a key to a copied Message. Broadcasts go through relay, and every
 * delivery goes through send, which drops a client that can no longer be reached.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The SDK's Messenger service: relays each client's events (1) and values (3) to the other
// registered clients (2 registers, 5 unregisters, 6 shuts down) and answers config
// requests (4), which also register the requester, with the latest value of every store.
// A client is known by its reply Messenger, which its messages carry as replyTo.
public class ApptimizeService extends Service {
    /**
     * Insertion-ordered, so relays and config replies reach clients in the order they registered;
     * registering the same Messenger again only replaces its id.
     */
    private final Map<Messenger, Integer> clients = new LinkedHashMap<>();
    private final Map<String, Message> latestValues = new LinkedHashMap<>();
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new Messenger(new RelayHandler(Looper.getMainLooper()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    final class RelayHandler extends Handler {
        RelayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String[] keys = MessengerServiceClient.stringTable;
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2:
                    if (msg.replyTo != null) {
                        clients.put(msg.replyTo, data.getInt(keys[5]));
                    }
                    break;
                case 1:
                    relay(msg);
                    break;
                case 3:
                    // Message.obtain copies msg because the looper recycles it once handleMessage
                    // returns; a later value under the same key replaces the stored one but keeps
                    // its original position.
                    latestValues.put(data.getString(keys[3]), Message.obtain(msg));
                    relay(msg);
                    break;
                case 4:
                    if (msg.replyTo != null) {
                        // Here the id comes from arg1, not from the bundle as in case 2.
                        clients.put(msg.replyTo, msg.arg1);
                        for (Message value : new ArrayList<>(latestValues.values())) {
                            send(msg.replyTo, value);
                        }
                    }
                    break;
                case 5:
                    // Removes every client registered under that id, whichever Messenger it used;
                    // an unknown id removes nothing.
                    clients.values().removeAll(Collections.singleton(msg.arg1));
                    break;
                case 6:
                    clients.clear();
                    latestValues.clear();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        // to every client but the sender
        private void relay(Message msg) {
            // Iterates over a copy because send may remove a failing client from the map.
            List<Messenger> targets = new ArrayList<>(clients.keySet());
            for (Messenger target : targets) {
                if (!target.equals(msg.replyTo)) {
                    send(target, msg);
                }
            }
        }

        private void send(Messenger target, Message msg) {
            try {
                // Each target gets its own copy, because a Message cannot be sent twice.
                target.send(Message.obtain(msg));
            } catch (RemoteException e) {
                // that process is gone
                clients.remove(target);
            }
        }
    }
}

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The SDK's Messenger service: relays each client's events (1) and values (3) to the other
// registered processes (2 registers, 5 unregisters, 6 shuts down) and answers config
// requests (4) with the latest value of every store.
public class ApptimizeService extends Service {
    private final Map<Integer, Messenger> clients = new HashMap<>();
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
                        clients.put(data.getInt(keys[5]), msg.replyTo);
                    }
                    break;
                case 1:
                    relay(msg, data.getInt(keys[15]));
                    break;
                case 3:
                    latestValues.put(data.getString(keys[3]), Message.obtain(msg));
                    relay(msg, data.getInt(keys[2]));
                    break;
                case 4:
                    if (msg.replyTo != null) {
                        for (Message value : new ArrayList<>(latestValues.values())) {
                            send(msg.replyTo, value, msg.arg1);
                        }
                    }
                    break;
                case 5:
                    clients.remove(msg.arg1);
                    break;
                case 6:
                    clients.clear();
                    latestValues.clear();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        private void relay(Message msg, int senderPid) {
            List<Integer> pids = new ArrayList<>(clients.keySet());
            for (Integer pid : pids) {
                if (pid != senderPid) {
                    send(clients.get(pid), msg, pid);
                }
            }
        }

        private void send(Messenger target, Message msg, int pid) {
            try {
                target.send(Message.obtain(msg));
            } catch (RemoteException e) {
                // that process is gone
                clients.remove(pid);
            }
        }
    }
}

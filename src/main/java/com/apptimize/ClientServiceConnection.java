/*
 * Connects an Android bound-service connection to a MessengerServiceClient: on connect it wraps
 * the binder in a Messenger and registers the client, and on disconnect it resets the client.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ClientServiceConnection implements ServiceConnection {
    final MessengerServiceClient client;

    ClientServiceConnection(MessengerServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The messenger is stored before register is called, so register runs with it already in
        // place.
        client.serviceMessenger = new Messenger(service);
        client.register();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.reset();
    }
}

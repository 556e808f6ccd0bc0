package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The session's replicated state channel: components bind their replicated methods here (EventBinder); their calls
// are queued and sent to the other processes through the ServiceClient, and the transport is told when to open.
public class StateStore {
    private final List<EventBinder> binders = new CopyOnWriteArrayList<EventBinder>();
    private final List<TransportCallback> callbacks = new CopyOnWriteArrayList<TransportCallback>();
    private final List<Object[]> pending = new ArrayList<Object[]>();
    private ServiceClient client;
    private boolean started;
    private int sessionCount;

    public void register(EventBinder binder) {
        binders.add(binder);
    }

    // WebSocketClient registers on every connect: keep one entry, or each reconnect opens another socket
    public void register(TransportCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void setClient(ServiceClient client) {
        this.client = client;
    }

    // Opens a session: the transport may connect, each bound component announces its state checksum to the other
    // processes and asks for theirs, and queued calls go out.
    public void start() {
        ServiceClient c;
        synchronized (this) {
            started = true;
            sessionCount++;
            c = client;
        }
        for (TransportCallback callback : callbacks) {
            callback.onReady();
        }
        if (c != null) {
            for (EventBinder binder : binders) {
                c.reportValue(binder.getName(), binder.getName(), ((ReplicatedComponent) binder.getTarget()).getTimestamp(), new Object[0]);
            }
            c.requestConfig();
        }
        flush();
    }

    // Closes the session: this process leaves the cross-process channel until the next start.
    public synchronized void stop() {
        started = false;
        if (client != null) {
            client.unregister();
        }
    }

    public synchronized boolean isEnabled() {
        return started;
    }

    public synchronized int getSessionCount() {
        return sessionCount;
    }

    // A bound method was called here: send the call, with the caller's state checksum, to the other processes.
    public void broadcast(String name, long checksum, Object[] args) {
        synchronized (this) {
            pending.add(new Object[]{name, checksum, args});
        }
        if (isEnabled()) {
            flush();
        }
    }

    // Sends the queued calls; they wait while there is no client.
    public void flush() {
        List<Object[]> toSend;
        ServiceClient c;
        synchronized (this) {
            c = client;
            if (c == null || pending.isEmpty()) {
                return;
            }
            toSend = new ArrayList<Object[]>(pending);
            pending.clear();
        }
        for (Object[] call : toSend) {
            c.reportEvent((String) call[0], (String) call[0], (Long) call[1], (Object[]) call[2]);
        }
    }

    // The binder that binds the method of that name, or null.
    public EventBinder getBinder(String name) {
        for (EventBinder binder : binders) {
            if (binder.binds(name)) {
                return binder;
            }
        }
        return null;
    }
}

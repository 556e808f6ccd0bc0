package com.apptimize;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The process side of the cross-process sync: finds the bound component a received call is for, and hands
// messages to in-process receivers (other replicas in this process) without going through the service.
public class SessionTracker {
    // opaque flow flag (false in normal flow)
    static boolean flag;

    private static volatile SessionTracker current;

    private final StateStore store;
    private final List<Handler> receivers = new CopyOnWriteArrayList<Handler>();

    public SessionTracker(StateStore store) {
        this.store = store;
        current = this;
    }

    // A bound component, as a received call sees it.
    public static final class Binding {
        private final EventBinder binder;

        Binding(EventBinder binder) {
            this.binder = binder;
        }

        public ReplicatedComponent getComponent() {
            return (ReplicatedComponent) binder.getTarget();
        }

        // Replays the call on the component and returns its state checksum afterwards.
        public long computeHash(String name, Object[] args) {
            binder.dispatch(name, args);
            return getComponent().getTimestamp();
        }
    }

    // Starts a session on the current tracker's store.
    static void start() {
        SessionTracker tracker = current;
        if (tracker != null) {
            tracker.store.start();
        }
    }

    public StateStore getStore() {
        return store;
    }

    public Binding getBinding(String name) {
        EventBinder binder = store.getBinder(name);
        return binder != null ? new Binding(binder) : null;
    }

    public void addReceiver(Handler receiver) {
        receivers.add(receiver);
    }

    public boolean isInProcess() {
        return !receivers.isEmpty();
    }

    public void deliverEvent(Message msg) {
        deliver(msg);
    }

    public void deliverValue(Message msg) {
        deliver(msg);
    }

    private void deliver(Message msg) {
        for (Handler receiver : receivers) {
            receiver.sendMessage(Message.obtain(msg));
        }
    }
}

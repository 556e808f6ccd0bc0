/*
 * Client side of a Messenger link to a bound service, carrying events, values, configuration
 * requests, unregistering and shutdown across processes. Public methods build a Message whose what
 * code marks its kind and queue a task on a single-thread executor, so callers never wait for
 * binding. Sending goes through sendWithRetry, which binds and then waits on connectedLatch; that
 * latch is released only at the end of register. reset clears the messenger, installs a new latch
 * and clears bound, so the next send binds again and waits for a fresh connection. Replies arrive
 * on the shared handler thread's looper through replyMessenger, and scheduleRefresh and
 * checkMismatch handle them.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class MessengerServiceClient extends ServiceClient {

    static final String TAG = MessengerServiceClient.class.getSimpleName();
    static final String[] stringTable;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        stringTable = decoded;
    }

    // Reverses the XOR encoding applied to the string table entries.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Called after a dead binder; because bound becomes false, the next bind call really rebinds,
     * and the new latch makes senders wait until register runs again.
     */
    public void reset() {
        this.serviceMessenger = null;
        this.connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            this.bound = false;
        }
    }

    final Context context;
    final EventDispatcher dispatcher;
    /**
     * Captured once at construction and sent so the service can tell which client process a
     * message came from.
     */
    private final int pid;
    private final SessionTracker hub;

    private ServiceConnection connection;
    Messenger serviceMessenger;
    private Messenger replyMessenger;

    private HandlerThreadProvider replyThread;

    private TaskQueue executor;

    /**
     * Holds at most one scheduled timestamp check per store name, replaced or cleared by
     * scheduleRefresh.
     */
    private Map<String, Future> pendingTasks;

    private boolean bound;

    boolean stopped;
    ServiceListener listener;

    /**
     * Counted down only by register; until then, every bindAndWait blocks.
     */
    private CountDownLatch connectedLatch;

    public MessengerServiceClient(SessionTracker hub, Context context, EventDispatcher dispatcher) {
        boolean flag = SessionTracker.flag;
        this.pendingTasks = new HashMap<>();
        this.serviceMessenger = null;
        this.listener = null;
        this.bound = false;
        this.stopped = false;
        this.connectedLatch = new CountDownLatch(1);
        this.connection = new ClientServiceConnection(this);
        this.executor = new TaskQueue(Executors.newSingleThreadExecutor());
        this.hub = hub;
        this.context = context;
        this.dispatcher = dispatcher;
        this.pid = Process.myPid();
        this.replyThread = HandlerThreadProvider.getInstance();
        this.replyMessenger = new Messenger(new ReplyHandler(this, this.replyThread.getLooper()));
        if (flag) {
            FlagHolder.flag = !FlagHolder.flag;
        }
    }

    @Override
    public int getPid() {
        return this.pid;
    }

    /**
     * The bound flag is tested and set under the lock, so concurrent senders issue only one
     * bindService call per connection.
     */
    @Override
    public void bind() {
        synchronized (this) {
            if (this.bound) {
                return;
            }
            this.bound = true;
        }
        this.context.bindService(new Intent(this.context, ApptimizeService.class), this.connection, Context.BIND_AUTO_CREATE);
    }

    private void bindAndWait() throws InterruptedException {
        bind();
        this.connectedLatch.await();
    }

    /**
     * Sends a what=2 message carrying this pid and the reply messenger; serviceMessenger must
     * already be set, or send throws before any retry.
     */
    final void register() {
        boolean flag = SessionTracker.flag;
        Message msg = Message.obtain();
        Bundle payload = new Bundle();
        payload.putInt(stringTable[5], this.pid);
        msg.what = 2;
        msg.replyTo = this.replyMessenger;
        msg.setData(payload);
        boolean retry = true;
        int i = 0;
        // Up to three attempts; only a too-large transaction is retried
        while (retry && i < 3) {
            retry = false;
            try {
                this.serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // Only a TransactionTooLargeException leads to another attempt, 30 ms later; other
                // remote errors are logged and end the loop after one try.
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e2) {
                        if (flag) {
                            Log2.logErrorGatedThrowable(TAG, stringTable[6], e);
                        }
                    }
                } else {
                    Log2.logErrorGatedThrowable(TAG, stringTable[6], e);
                }
            }
            i++;
            if (flag) {
                break;
            }
        }
        // the sends that wait for the connection go on, registered or not
        this.connectedLatch.countDown();
    }

    final void onIdle() {
    }

    /**
     * Each attempt first binds and waits for the connection; with three attempts, a message is
     * dropped after three too-large failures.
     */
    final void sendWithRetry(Message msg) {
        boolean flag = SessionTracker.flag;
        boolean retry = true;
        int j = 0;
        // Up to three attempts; only a too-large transaction is retried
        while (retry && j < 3) {
            retry = false;
            try {
                bindAndWait();
                this.serviceMessenger.send(msg);
            } catch (DeadObjectException e) {
                // DeadObjectException is caught before its parent RemoteException; reset prepares
                // a rebind, and because retry stays false this message is not resent.
                reset();
            } catch (RemoteException e2) {
                if (TransactionTooLargeException.class.isAssignableFrom(e2.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e3) {
                        if (flag) {
                            Log2.logErrorGatedThrowable(TAG, stringTable[20], e2);
                        }
                    }
                } else {
                    Log2.logErrorGatedThrowable(TAG, stringTable[20], e2);
                }
            } catch (InterruptedException e4) {
                Log2.logErrorGatedThrowable(TAG, stringTable[21], e4);
            }
            j++;
            if (flag) {
                break;
            }
        }
    }

    @Override
    public void reportEvent(String name, String metricName, long value, Object[] args) {
        ChecksumUtil.verifySerializable(args);
        Bundle payload = new Bundle();
        payload.putString(stringTable[13], name);
        payload.putString(stringTable[17], metricName);
        payload.putLong(stringTable[16], value);
        payload.putInt(stringTable[15], this.pid);
        payload.putSerializable(stringTable[14], args);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.replyTo = this.replyMessenger;
        msg.setData(payload);
        // In-process delivery hands the message straight to the hub and skips IPC; otherwise it
        // goes through the executor.
        if (this.hub.isInProcess()) {
            this.hub.deliverEvent(msg);
            if (!SessionTracker.flag) {
                return;
            }
        }
        this.executor.enqueue(new SendEventTask(this, msg));
    }

    @Override
    public void reportValue(String name, String metricName, long value, Object[] args) {
        ChecksumUtil.verifySerializable(args);
        Bundle payload = new Bundle();
        payload.putString(stringTable[3], name);
        payload.putString(stringTable[1], metricName);
        payload.putLong(stringTable[4], value);
        payload.putInt(stringTable[2], this.pid);
        payload.putSerializable(stringTable[0], args);
        Message msg = Message.obtain();
        // The what=3 code and a second set of bundle keys let the receiver tell values apart from
        // events (what=1).
        msg.what = 3;
        msg.replyTo = this.replyMessenger;
        msg.setData(payload);
        if (this.hub.isInProcess()) {
            this.hub.deliverValue(msg);
            if (!SessionTracker.flag) {
                return;
            }
        }
        this.executor.enqueue(new SendValueTask(this, msg));
    }

    @Override
    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestConfig() {
        Message msg = Message.obtain();
        msg.what = 4;
        // arg1 carries the pid and replyTo lets the service answer through the reply handler.
        msg.arg1 = Process.myPid();
        msg.replyTo = this.replyMessenger;
        this.executor.enqueue(new RequestConfigTask(this, msg));
    }

    @Override
    public void unregister() {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = Process.myPid();
        this.executor.enqueue(new UnregisterTask(this, msg));
    }

    @Override
    public void shutdown() {
        // The stopped flag makes only the first shutdown call queue a what=6 message.
        if (!this.stopped) {
            this.stopped = true;
            Message msg = Message.obtain();
            msg.what = 6;
            this.executor.enqueue(new ShutdownTask(this, msg));
        }
    }

    /**
     * Ignores stores it does not know. Under the component's lock it refreshes and compares
     * timestamps: for example, an incoming 5 against a local 4 replaces any pending check with a
     * TimestampMismatchTask due in 2000 ms, and a later message with 5 once the local value is
     * also 5 cancels and removes that check.
     */
    void scheduleRefresh(Message msg) {
        Bundle data = msg.getData();
        String storeName = data.getString(stringTable[19]);
        long newTimestamp = data.getLong(stringTable[18]);
        SessionTracker.Binding store = this.hub.getBinding(storeName);
        if (store == null) {
            return;
        }
        ReplicatedComponent component = store.getComponent();
        synchronized (component) {
            component.refresh();
            long lastTimestamp = component.getTimestamp();
            if (newTimestamp != lastTimestamp) {
                Future scheduled = this.pendingTasks.get(storeName);
                if (scheduled != null) {
                    // cancel(false) lets a check that is already running finish, but stops one
                    // that has not started.
                    scheduled.cancel(false);
                }
                this.pendingTasks.put(storeName, SchedulerHolder.scheduled.schedule(new TimestampMismatchTask(this, storeName, newTimestamp, lastTimestamp), 2000, TimeUnit.MILLISECONDS));
                if (!SessionTracker.flag) {
                    return;
                }
            }
            Future scheduled = this.pendingTasks.get(storeName);
            if (scheduled != null) {
                scheduled.cancel(false);
                this.pendingTasks.remove(storeName);
            }
        }
    }

    /**
     * Recomputes the hash locally for the named event and its arguments; a difference is logged
     * and dispatched as HASH_MISMATCH unless the event name equals stringTable[11].
     */
    final void checkMismatch(Message msg) {
        Bundle data = msg.getData();
        String storeName = data.getString(stringTable[12]);
        String eventName = data.getString(stringTable[9]);
        long expectedHash = data.getLong(stringTable[10]);
        Object[] args = (Object[]) data.getSerializable(stringTable[8]);
        SessionTracker.Binding store = this.hub.getBinding(storeName);
        if (store == null) {
            return;
        }
        long actualHash = store.computeHash(eventName, args);
        if ((expectedHash != actualHash) && !eventName.equals(stringTable[11])) {
            Log2.logWarning(TAG, String.format(stringTable[7], new Object[]{eventName, storeName, Arrays.toString(args), Long.valueOf(expectedHash), Long.valueOf(actualHash)}));
            this.dispatcher.dispatch(EventKeys.HASH_MISMATCH, new ProviderActionMap(this, storeName, eventName, args, expectedHash, actualHash));
        }
    }

}

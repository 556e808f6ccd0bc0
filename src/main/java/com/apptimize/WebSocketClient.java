/*
 * Runs one socket connection as a state machine held in state and guarded by this object's
 * monitor. connect moves from DISCONNECTED to CONNECTING and starts the store with the transport
 * callback. markConnecting sets CLOSING and opens the transport, and onOpened then sets CONNECTED
 * and starts the listener. scheduleReconnect sets RECONNECT_SCHEDULED, stops the listener and arms
 * a 3000 ms TimeoutTask. Incoming text, or gzipped binary, is parsed as JSON and passed to the
 * listener only while CONNECTED, and outgoing JSON is gzipped and sent only in that state.
 */
package com.apptimize;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    static final String TAG = WebSocketClient.class.getSimpleName();
    /**
     * Twenty log texts, selected by index in the log calls below.
     */
    private static final String[] MESSAGES = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    }, new int[] {117, 54, 10, 1, 61});
    private final TransportCallback callback;
    private final EventHandler listener;
    private final SocketConnection transport;
    private final String url;
    private final SessionManager components;
    private final TaskFactory timerFactory;
    final DelayedScheduler disconnectScheduler;
    /**
     * Holds the pending reconnect timer; scheduleReconnect cancels it before replacing it.
     */
    Timer timer;
    WebSocketState state;
    /**
     * Suppresses repeated warnings while the state is CLOSING in logInvalidState and handleError;
     * onOpened clears it on reaching CONNECTED.
     */
    private boolean warningLogged;

    public WebSocketClient(String url, RequestFactory requestFactory, EventHandler listener, SessionManager components) {
        this.timer = null;
        this.state = WebSocketState.DISCONNECTED;
        this.warningLogged = false;
        this.callback = new TransportCallbackImpl(this);
        this.url = url;
        this.listener = listener;
        this.components = components;
        this.timerFactory = this.components.getTaskFactory();
        // The transport reports its events through a CallbackForwarder wrapping this client, and
        // an empty list is passed as its third argument.
        this.transport = requestFactory.create(URI.create(url), new CallbackForwarder(this), Collections.emptyList());
        this.disconnectScheduler = this.components.getTaskFactory().createTask(new DisconnectTask(this));
    }

    // Reverses the XOR encoding of the message table
    private static String[] decode(String[] encoded, int[] key) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    public synchronized boolean isConnected() {
        return this.state == WebSocketState.CONNECTED;
    }

    public String getUrl() {
        return this.url;
    }

    public synchronized void connect() {
        // Only acts from DISCONNECTED; in any other state it logs a warning and changes nothing.
        if (this.state != WebSocketState.DISCONNECTED) {
            Log2.logWarningLocal(TAG, MESSAGES[7]);
        } else {
            this.state = WebSocketState.CONNECTING;
            startTransport();
        }
    }

    public synchronized void disconnect() {
        if (this.state != WebSocketState.DISCONNECTED) {
            // From CLOSING, the state becomes DISCONNECTING and scheduleReconnect runs, which then
            // sets RECONNECT_SCHEDULED and arms the timer, because the state is not DISCONNECTED.
            if (this.state == WebSocketState.CLOSING) {
                DebugLogger.disable();
                this.state = WebSocketState.DISCONNECTING;
                scheduleReconnect(MESSAGES[18]);
            } else if (this.state == WebSocketState.CONNECTED) {
                DebugLogger.disable();
                this.state = WebSocketState.DISCONNECTING;
                this.transport.close();
            } else {
                Log2.logDebugLocal(TAG, MESSAGES[19]);
            }
        }
    }

    /**
     * Forces DISCONNECTED from any state; a later onOpened then closes the transport, and a later
     * scheduleReconnect stops the store.
     */
    public synchronized void close() {
        DebugLogger.disable();
        this.transport.close();
        this.state = WebSocketState.DISCONNECTED;
    }

    public void send(JSONObject message) {
        // The state check runs under the lock but the send runs outside it, so the state can
        // change between the two.
        synchronized (this) {
            if (this.state != WebSocketState.CONNECTED) {
                Log2.logWarningLocal(TAG, MESSAGES[10] + message.toString());
                return;
            }
        }
        DebugLogger.writeLog("", message);
        try {
            // The payload is the gzipped text of the JSON object.
            this.transport.send(ChecksumUtil.gzipCompress(message.toString()));
        } catch (IOException e) {
            Log2.logWarningLocalThrowable(TAG, MESSAGES[11], e);
        }
    }

    final void startTransport() {
        // The callback is registered before start so the store has it from the first event onward.
        this.components.getStore().register(this.callback);
        this.components.getStore().start();
    }

    final void stopTransport() {
        this.components.getStore().stop();
    }

    final synchronized void markConnecting() {
        // Any state other than RECONNECT_SCHEDULED is logged as unexpected, but the transport is
        // still opened unless the state is DISCONNECTED.
        if (this.state != WebSocketState.RECONNECT_SCHEDULED) {
            Log2.logWarningLocal(TAG, MESSAGES[1] + this.state);
        }
        if (this.state != WebSocketState.DISCONNECTED) {
            this.state = WebSocketState.CLOSING;
            this.transport.open();
        } else {
            Log2.logDebugLocal(TAG, MESSAGES[0]);
        }
    }

    final void onOpened() {
        synchronized (this) {
            // An open that arrives after close is undone at once, and one that arrives during
            // DISCONNECTING is ignored.
            if (this.state == WebSocketState.DISCONNECTED) {
                this.transport.close();
                return;
            } else if (this.state == WebSocketState.DISCONNECTING) {
                return;
            } else {
                if (this.state != WebSocketState.CLOSING) {
                    Log2.logWarningLocal(TAG, MESSAGES[3] + this.state);
                }
                this.warningLogged = false;
                this.state = WebSocketState.CONNECTED;
                DebugLogger.enable();
            }
        }
        Log2.logDebugGatedLocal(TAG, MESSAGES[2]);
        // The listener is started outside the lock, after the state is already CONNECTED.
        this.listener.start();
    }

    final void scheduleReconnect(String reason) {
        try {
            // Reached from DISCONNECTED, it only stops the store; the finally block still stops
            // the listener on that path and on any exception.
            synchronized (this) {
                if (this.state == WebSocketState.DISCONNECTED) {
                    stopTransport();
                    return;
                }
                logInvalidState();
                this.state = WebSocketState.RECONNECT_SCHEDULED;
                // Cancelling first keeps a single TimeoutTask pending: with two calls 1 s apart,
                // the first is cancelled and the task fires 3000 ms after the second.
                if (this.timer != null) {
                    this.timer.cancel();
                }
                this.timer = this.timerFactory.newTimer();
                this.timer.schedule(new TimeoutTask(this), 3000);
            }
        } finally {
            this.listener.stop();
        }
    }

    /**
     * Logs nothing in DISCONNECTING or DISCONNECTED. In CLOSING it logs once until warningLogged
     * is cleared. In any other state it logs on every call, with a prefix chosen by whether the
     * state is CLOSING.
     */
    private synchronized void logInvalidState() {
        if (this.state != WebSocketState.DISCONNECTING && this.state != WebSocketState.DISCONNECTED) {
            if (!this.warningLogged || this.state != WebSocketState.CLOSING) {
                String prefix;
                this.warningLogged = true;
                if (this.state != WebSocketState.CLOSING) {
                    prefix = MESSAGES[4];
                } else {
                    prefix = MESSAGES[5];
                }
                Log2.logWarningGatedLocal(TAG, prefix + MESSAGES[6]);
            }
        }
    }

    void handleText(String text) {
        synchronized (this) {
            // Text that arrives while not CONNECTED is dropped and logged at debug level only.
            if (this.state != WebSocketState.CONNECTED) {
                Log2.logDebugLocal(TAG, MESSAGES[9] + text);
                return;
            }
        }
        try {
            JSONObject message = new JSONObject(text);
            DebugLogger.writeLog("", message);
            this.listener.handle(message);
        } catch (JSONException e) {
            Log2.logWarningLocalThrowable(TAG, MESSAGES[8], e);
        }
    }

    void handleBinary(byte[] bytes) {
        synchronized (this) {
            if (this.state != WebSocketState.CONNECTED) {
                Log2.logDebugLocal(TAG, MESSAGES[17]);
                return;
            }
        }
        try {
            // A decompression failure surfaces as IOException and a parse failure as
            // JSONException, and each is logged separately; neither message reaches the listener.
            JSONObject message = new JSONObject(ChecksumUtil.gunzipToString(bytes));
            DebugLogger.writeLog("", message);
            this.listener.handle(message);
        } catch (IOException unused) {
            Log2.logErrorLocal(TAG, MESSAGES[16]);
        } catch (JSONException e) {
            Log2.logWarningLocalThrowable(TAG, MESSAGES[15], e);
        }
    }

    synchronized void handleError(Exception exc) {
        // Errors in DISCONNECTING or DISCONNECTED are expected and logged at debug level. In
        // CLOSING a warning is logged once per warningLogged cycle. Any other state logs an error
        // with the exception.
        if (this.state == WebSocketState.DISCONNECTING || this.state == WebSocketState.DISCONNECTED) {
            Log2.logDebugLocalThrowable(TAG, MESSAGES[13], exc);
        } else if (this.state != WebSocketState.CLOSING) {
            Log2.logErrorGatedLocalThrowable(TAG, MESSAGES[14], exc);
        } else if (!this.warningLogged) {
            this.warningLogged = true;
            Log2.logWarningGatedLocal(TAG, MESSAGES[12]);
        }
    }
}

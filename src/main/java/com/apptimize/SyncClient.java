/*
 * Keeps a message link between the client and a remote dashboard over a WebSocketClient: it sends
 * JSON payloads out and routes incoming command messages to the settings store, the experiment
 * store or a DashboardMessageListener. The transport may connect only when the stopped, disabled
 * and blocked flags all allow it, and setting any of them closes the transport; the flags change
 * only in synchronized methods. Payloads passed to sendOrQueue wait in a BoundedQueue until one
 * particular incoming command sets the ready flag and drains it. Command and field names are read
 * by index from a string table built once at class load.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncClient {
    static final String TAG;
    public static int verifyFlag;
    /**
     * Every command and key lookup below is by position in this array, so the position of each
     * entry matters as much as its content.
     */
    private static final String[] strings;

    // Obfuscated string table, decoded once at class load.
    static {
        // The table must be long enough for the highest index read below, 68, or class loading
        // fails with an index error.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        TAG = SyncClient.class.getSimpleName();
    }

    /**
     * XORs each char with a key picked by its position modulo 5, cycling through 5, 30, 28, 54 and
     * 105; for example index 7 gives 7 % 5 = 2, so key 28. XOR undoes itself, so applying the same
     * cycle twice restores the input. The result is interned, so equal entries share one String
     * instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    final String clientId;
    final String sessionId;
    final WebSocketClient transport;
    final String deviceKey;

    private final SettingsStore store;
    private final ExperimentStore refresher;
    SessionManager settings;
    /**
     * Holds payloads from sendOrQueue until the client is ready; only drainQueue empties it.
     */
    private final BoundedQueue<JSONObject> pendingQueue = new BoundedQueue<>(10);
    DashboardMessageListener handler;
    /**
     * Stays false until the command at strings[9] arrives; after that, sendOrQueue sends directly.
     */
    private boolean ready = false;
    /**
     * Starts true, so a new client does not connect until setBlocked(false) is called, even when
     * it is not disabled.
     */
    private boolean blocked = true;
    private boolean disabled;
    /**
     * Only stop sets this, and nothing in this class clears it, so after stop no path connects
     * again.
     */
    private boolean stopped = false;

    public SyncClient(String clientId, String deviceKey, String sessionId, String baseUrl, RequestFactory requestFactory, SettingsStore store, ExperimentStore experimentStore, SessionManager settings, boolean disabled) {
        this.clientId = clientId;
        this.deviceKey = deviceKey;
        this.sessionId = sessionId;
        // Transport events come back to this client through the TransportListener.
        this.transport = new WebSocketClient(baseUrl, requestFactory, new TransportListener(this, null), settings);
        this.store = store;
        refresher = experimentStore;
        this.settings = settings;
        this.disabled = disabled;
        // Changes in the store reach this client through the SettingsListener.
        store.addListener(new SettingsListener(this, null));
    }

    /**
     * Only asks the transport to connect; queued payloads go out later, when the ready command
     * arrives.
     */
    public synchronized void flushPending() {
        // Don't try to flush if we're stopped, disabled, or blocked
        if (stopped || disabled || blocked) {
            return;
        }

        transport.connect();
    }

    synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Called from sendOrQueue while the lock is already held; Java monitors are reentrant, so this
     * does not deadlock.
     */
    private synchronized boolean isReady() {
        return ready;
    }

    public void registerCallback(CallbackRegistry registry) {
        registry.register(new SyncClientEventSink(this, null));
    }

    public void setHandler(DashboardMessageListener eventHandler) {
        handler = eventHandler;
    }

    /**
     * Block or unblock the connection; blocking closes the transport,
     * unblocking connects it when allowed.
     */
    synchronized void setBlocked(boolean newBlocked) {
        // Unlike setDisabled there is no same-value check, so passing true twice closes the
        // transport twice, and passing false twice attempts two connects.
        blocked = newBlocked;

        if (blocked) {
            closeTransport();
        } else {
            connectIfAllowed();
        }
    }

    /**
     * Disable or enable network activity; disabling closes the transport,
     * enabling connects it when allowed.
     */
    public synchronized void setDisabled(boolean newDisabled) {
        // Returning early makes a repeated value a no-op, so the transport is neither closed nor
        // reconnected.
        if (disabled == newDisabled) {
            // no state change
            return;
        }

        disabled = newDisabled;

        if (newDisabled) {
            closeTransport();
        } else {
            connectIfAllowed();
        }
    }

    /**
     * Stop syncing and close the transport
     */
    public synchronized void stop() {
        stopped = true;

        closeTransport();
    }

    /**
     * Not synchronized itself; every caller here already holds the instance lock.
     */
    private void closeTransport() {
        transport.close();
    }

    /**
     * Connect the transport, providing we're not stopped, disabled or blocked
     */
    private synchronized void connectIfAllowed() {
        if (stopped || disabled) {
            return;
        }

        if (blocked) {
            return;
        }
        transport.connect();
    }

    /**
     * Compares the command name with table entries in a fixed order, and the first match handles
     * the message and returns. A name that matches nothing is logged, and the transport is
     * disconnected. The method holds no lock; only the calls it makes synchronize.
     */
    public void dispatchMessage(JSONObject message, SessionManager clientSettings) {
        String command = message.optString(strings[22]);
        if (command == null) {
            Log2.logError(TAG, strings[20]);
            transport.disconnect();
            return;
        }

        // Clears the store and then tells the handler, if one is set, through onStop.
        if (command.equals(strings[27])) {
            store.clear();
            if (handler != null) {
                handler.onStop();
            }
            return;
        }

        if (command.equals(strings[28])) {
            logNotification(message);
            return;
        }

        if (command.equals(strings[32])) {
            // rejectMessage always throws, so this command ends dispatchMessage with an
            // UnsupportedOperationException that reaches the caller.
            rejectMessage(message);
            return;
        }

        if (command.equals(strings[15])) {
            clearStore();
            return;
        }

        // Accepted and ignored, which keeps it from reaching the disconnect at the end.
        if (command.equals(strings[21])) {
            return;
        }

        if (command.equals(strings[16])) {
            refresher.refresh();
            return;
        }

        if (command.equals(strings[24])) {
            // For handler-bound commands, if setHandler was never called, the message is logged
            // locally and dropped, and the connection stays open.
            if (handler == null) {
                Log2.logWarningLocal(TAG, strings[33]);
                return;
            }
            handler.onVariantsUpdated(message);
            return;
        }

        if (command.equals(strings[17])) {
            if (handler == null) {
                Log2.logWarningLocal(TAG, strings[19]);
                return;
            }
            handler.onEventsUpdated(message);
            return;
        }

        if (command.equals(strings[36])) {
            if (handler == null) {
                Log2.logWarningLocal(TAG, strings[37]);
                return;
            }
            handler.onFeaturesUpdated(message);
            return;
        }

        if (command.equals(strings[4])) {
            if (handler == null) {
                Log2.logWarningLocal(TAG, strings[25]);
                return;
            }
            handler.onExperimentsUpdated(message);
            return;
        }

        if (command.equals(strings[6])) {
            if (handler == null) {
                Log2.logWarningLocal(TAG, strings[30]);
                return;
            }

            // This command gets two callbacks in order: the settings first, then onStop.
            handler.onSettingsLoaded(message);
            handler.onStop();
            return;
        }

        if (command.equals(strings[9])) {
            // Setting ready first makes any later sendOrQueue call send directly. The queue is
            // then emptied through sendMessage, which does not check the flag.
            setReady(true);
            SessionTracker.start();
            drainQueue();
            return;
        }

        if (command.equals(strings[5])) {
            if (handler == null) {
                Log2.logWarningLocal(TAG, strings[26]);
                return;
            }
            handler.onConfigUpdated(message);
            return;
        }

        if (command.equals(strings[29])) {
            try {
                // Parses the object nested under strings[13]. A ConfigException or JSONException
                // is logged and ends the command. The store is updated before the records are
                // sent.
                ExperimentConfig update = ExperimentConfig.parse(message.getJSONObject(strings[13]), clientSettings);
                store.applyUpdate(update);
                // The FilterState is built from the store after the update, together with
                // RemoteSettings.DEFAULT and -1.
                sendRecords(update.collectRecords(), new FilterState(store.getLookup(), store.getDefaultAttributes(),
                        store.getAttributes(), store.getFlags(), store.getAttributeMaps(), store.getGroups(), RemoteSettings.DEFAULT, -1));
                return;
            }
            catch (ConfigException e) {
                Log2.logWarningLocalThrowable(TAG, strings[10], e);
                return;
            }
            catch (JSONException e) {
                Log2.logWarningLocalThrowable(TAG, strings[12], e);
            }
            return;
        }

        if (command.equals(strings[31])) {
            sendVariableKeys();
            return;
        }

        if (command.equals(strings[34])) {
            // A code of 8 stops the client for good through stop(); any other code only
            // disconnects, so a later connect can still succeed.
            if (message.optInt(strings[23]) == 8) {
                stop();

                // Stays empty when the transport URL equals strings[8]; otherwise the URL is added
                // to the error text after strings[11].
                String id = "";
                if (!strings[8].equals(transport.getUrl())) {
                    id = strings[11] + transport.getUrl();
                }
                Log2.logErrorGatedLocal(TAG, strings[14] + id + strings[7]);
            }
            else {
                Log2.logWarningGatedLocal(TAG, strings[18] + message);
                transport.disconnect();
            }
            return;
        }

        // Falls through here for any unrecognised command.
        Log2.logWarningGatedLocal(TAG, strings[35] + message);
        transport.disconnect();
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    /**
     * Wraps the payload under key strings[58] in an envelope that has strings[56] set to
     * strings[55], and sends it at once whether or not the client is ready. A JSON error is only
     * logged.
     */
    public void sendMessage(JSONObject messageJson) {
        JSONObject message = new JSONObject();

        try {
            message.put(strings[56], strings[55]);
            message.put(strings[58], messageJson);

            transport.send(message);
        }
        catch (JSONException e) {
            Log2.logErrorThrowable(TAG, strings[57], e);
        }
    }

    /**
     * Holds the lock while checking ready and queueing, so the decision and the add happen
     * together relative to other synchronized calls.
     */
    public synchronized void sendOrQueue(JSONObject messageJson) {
        if (isReady()) {
            sendMessage(messageJson);
        }
        else {
            pendingQueue.add(messageJson);
        }
    }

    private void drainQueue() {
        // Each payload returned by drainAll is sent in the order it is returned.
        for (JSONObject message : pendingQueue.drainAll()) {
            sendMessage(message);
        }
    }

    public void logNotification(JSONObject message) {
        try {
            // If the field is missing, getString throws, and the error is logged instead of the
            // notification.
            String clientNotification = message.getString(strings[46]);
            Log2.logInfoGatedLocal(TAG, strings[45] + clientNotification);
        }
        catch (JSONException e) {
            Log2.logErrorThrowable(TAG, strings[44], e);
        }
    }

    private void rejectMessage(JSONObject message) {
        throw new UnsupportedOperationException(strings[43]);
    }

    private void clearStore() {
        store.clear();
    }

    /**
     * Sent immediately through sendMessage rather than queued, unlike sendIdentifier and sendTime;
     * the property map is copied into a JSONObject.
     */
    public void sendEvent(String name, Permission scope, Map<String, Object> cleanProperties) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[63], strings[60]);
            data.put(strings[64], name);
            data.put(strings[59], scope.getKey());
            data.put(strings[62], new JSONObject(cleanProperties));

            sendMessage(data);
        }
        catch (JSONException e) {
            Log2.logError(TAG, strings[61]);
        }
    }

    public void sendIdentifier(String identifier) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[68], strings[67]);
            data.put(strings[65], identifier);

            // Queued until the client is ready.
            sendOrQueue(data);
        }
        catch (JSONException e) {
            Log2.logError(TAG, strings[66]);
        }
    }

    public void sendTime(long time) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[40], strings[42]);
            data.put(strings[41], time);
            sendOrQueue(data);

            // Logged once the payload has been queued or sent, whichever sendOrQueue chose.
            DebugLogger.logMessage(strings[39]);
        }
        catch (JSONException e) {
            Log2.logError(TAG, strings[38]);
        }
    }

    /**
     * Each record with an experiment id becomes one VariantJson in the array. For example, three
     * records with one null id send an array of two, and an empty list sends an empty array.
     */
    public void sendRecords(List<VariantRecord> records, FilterState state) {
        try {
            JSONObject data = new JSONObject();

            data.put(strings[49], strings[48]);
            JSONArray eventDataJson = new JSONArray();

            for (VariantRecord record : records) {
                Long id = record.getExperimentId();

                // records without an id are skipped
                if (id != null) {
                    eventDataJson.put(new VariantJson(this, id,
                            record, state));
                }
            }
            data.put(strings[47], eventDataJson);

            sendMessage(data);
        }
        catch (JSONException e) {
            Log2.logError(TAG, strings[50]);
        }
    }

    // The store's attributes changed: send the dashboard their keys again.
    public void onAttributesChanged() {
        sendVariableKeys();
    }

    /**
     * Sent straight through transport.send, so it skips both the envelope that sendMessage adds
     * and the ready queue. Only the keys of store values that pass a new ScopedAttributes filter
     * are listed.
     */
    public void sendVariableKeys() {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[53], strings[52]);

            JSONArray varJson = new JSONArray();
            Map<String, ?> foundValues = store.getValues(ScopedAttributes.newFilter());
            for (String key : foundValues.keySet()) {
                varJson.put(key);
            }
            data.put(strings[54], varJson);

            transport.send(data);
        }
        catch (JSONException e) {
            Log2.logError(TAG, strings[51]);
        }
    }

    /**
     * Walks every list in VarRegistry and adds one VariableEvent per variable with its type and
     * default value; like sendVariableKeys, it sends without the envelope or the queue.
     */
    public void sendVariables() {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[0], strings[3]);
            JSONArray varJson = new JSONArray();

            Map<String, List<ApptimizeVar<?>>> variables = VarRegistry.getRegistry();
            for (List<ApptimizeVar<?>> variableList : variables.values()) {
                for (ApptimizeVar<?> v : variableList) {
                    String type = VariableUtils.getType(v);
                    Object defaultValue = VariableUtils.getDefaultValue(v);
                    varJson.put(new VariableEvent(this, v, type, defaultValue));
                }
            }

            data.put(strings[2], varJson);

            transport.send(data);
        }
        catch (JSONException e) {
            Log2.logError(TAG, strings[1]);
        }
    }
}
